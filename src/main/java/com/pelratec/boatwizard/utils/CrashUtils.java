/*
 * Sends any stored error report and clears it once the upload succeeds.
 */
package com.pelratec.boatwizard.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelratec.boatwizard.tasks.ErrorReportAsyncTask;

public class CrashUtils {
    /**
     * Does nothing for a null context or an empty "errors" preference; otherwise it runs
     * ErrorReportAsyncTask with the stored text.
     */
    public static void SubmitErrorReport(final Context ctx) {
        if(ctx != null) {
            final PreferencesUtils errorPrefs = PreferencesUtils.getInstance(ctx);

            final ErrorReportAsyncTask errorTask =  new ErrorReportAsyncTask(ctx) {
                @Override
                public void callback(boolean result) {
                    // The report is cleared only on success, so a failed send keeps it for the
                    // next call.
                    if(result) {
                        errorPrefs.putString("errors", "");
                    }
                }
            };

            String errorReport = errorPrefs.getString("errors", "");
            if(!TextUtils.isEmpty(errorReport)) {
                errorTask.execute(errorReport);
            }
        }
    }
}
