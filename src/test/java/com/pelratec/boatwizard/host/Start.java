/*
 * Makes one screenshot: after setUp and launch, the launched activity's decor view is drawn into a
 * bitmap of its laid-out size and compressed as a PNG into a file. Native graphics mode is what
 * makes the drawing produce real pixels.
 */
package com.pelratec.boatwizard.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as the device does, against the MWS stand-in, and writes the screen as a PNG to
 * the file named by the system property "screen" (default target/screen.png). Run by the README's
 * start command; the test run leaves it out.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.setUp();
        Activity activity = Host.launch();
        View screen = activity.getWindow().getDecorView();
        // The size comes from the layout that launch already ran; a width or height of 0 would
        // make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // A relative path resolves against the working directory, and its folder must already
        // exist for FileOutputStream to open the file.
        File file = new File(System.getProperty("screen", "target/screen.png"));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
