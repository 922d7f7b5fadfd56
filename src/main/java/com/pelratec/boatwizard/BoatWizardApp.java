/*
 * Makes the application instance reachable as a static Context and replaces the default
 * uncaught-exception handler, so an uncaught error first goes to the handler that was the default
 * before and then ends the process with exit status 2.
 */
package com.pelratec.boatwizard;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.pelratec.boatwizard.exceptions.BoatWizardUncaughtExceptionHandler;

public class BoatWizardApp extends Application {

	private static Context appContext;
	
	
	public final static int OS_VER = Build.VERSION.SDK_INT;
	
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
	
	private Thread.UncaughtExceptionHandler bwUnCaughtExceptionHandler = new BoatWizardUncaughtExceptionHandler() {

		@Override
		public void callback(Thread thread, Throwable ex) {
			//First process default handler
			uncaughtExceptionHandler.uncaughtException(thread, ex);
			
			//Finally exit the process
			System.exit(2);
		}
		
	};
	
	public BoatWizardApp() {
		appContext = this;
		
		// Saved before being replaced, because the callback delegates to it.
		uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(bwUnCaughtExceptionHandler);
	}
	
	public static Context getAppContext() {
		return BoatWizardApp.appContext;
	}

}
