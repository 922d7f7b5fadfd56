/*
 * Builds activity intents with common launch-flag combinations.
 */
package com.pelratec.boatwizard.utils;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {

    /**
     * REORDER_TO_FRONT brings an existing instance of cls forward instead of stacking a new one.
     * SINGLE_TOP reuses the instance when it is already on top.
     */
    public static Intent createIntent(Context context, Class<?> cls) {

        Intent i = new Intent(context, cls);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return i;
    }

    /**
     * NO_HISTORY keeps the activity out of the back stack once the user leaves it.
     * CLEAR_WHEN_TASK_RESET clears it when the task is reset.
     */
    public static Intent createNoHistoryIntent(Context context, Class<?> cls) {

        Intent i = new Intent(context, cls);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        return i;
    }

    /**
     * CLEAR_TOP finishes every activity above an existing instance of cls.
     */
    public static Intent clearTopIntent(Context context, Class<?> cls) {
        Intent i = new Intent(context, cls);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

}
