/*
 * Wraps another stream and changes only skip; every other call goes straight through to the
 * wrapped stream.
 */
package com.pelratec.boatwizard.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The stream BitmapFactory decodes photos from. A network stream may skip fewer bytes than asked
 * before its end, which stops the decoder early; here skip keeps going until all n bytes are
 * skipped or the stream ends.
 */
class FlushedInputStream extends FilterInputStream {

	FlushedInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n) {
			long step = in.skip(n - skipped);
			if (step == 0) {
				// Nothing skipped: read one byte to tell a slow stream from its end.
				if (read() < 0) {
					break;
				}
				// The byte just read counts as skipped, so the loop still stops at exactly n.
				step = 1;
			}
			skipped += step;
		}
		// The result is below n only when the stream ended first. For n of zero or less the loop
		// never runs and 0 comes back.
		return skipped;
	}
}
