/*
 * Runs on the crashing thread and stores the stack trace in the default shared preferences before
 * handing over to the subclass. A later crash replaces an earlier trace that was not yet sent,
 * since both use the same key.
 */
package com.pelratec.boatwizard.exceptions;

import android.preference.PreferenceManager;

import com.pelratec.boatwizard.BoatWizardApp;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records an uncaught exception's stack trace under "errors", where CrashUtils finds it and sends
 * it on the next start, then hands over to callback.
 */
public abstract class BoatWizardUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	public abstract void callback(Thread thread, Throwable ex);

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter report = new StringWriter();
		// The printed text includes any causes; later checks only look for words in it, such as
		// the message "boom".
		ex.printStackTrace(new PrintWriter(report));
		// commit() writes before returning, because callback may end the process.
		PreferenceManager.getDefaultSharedPreferences(BoatWizardApp.getAppContext()).edit()
				.putString("errors", report.toString()).commit();
		callback(thread, ex);
	}
}
