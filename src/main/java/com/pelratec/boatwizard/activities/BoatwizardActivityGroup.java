/*
 * Keeps a stack of HistoryItem entries, each an id and an intent, so that a group shows one child
 * activity at a time and can step back. showView pushes an entry and starts its child.
 * showPreviousView pops the top entry and restarts the one beneath it, or leaves when none
 * remains. history is not created here, so it must be assigned before any call.
 */
package com.pelratec.boatwizard.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.Window;

import com.pelratec.boatwizard.domain.HistoryItem;

import java.util.Stack;

/**
 * Tracks history of activities in activity group. To show next child
 * activity, use {@link #showView(String, Intent)}. To show previous child activity, use
 * {@link #showPreviousView()}.
 */
public abstract class BoatwizardActivityGroup extends ActivityGroup {

    protected Stack<HistoryItem> history;

    public void showView(String id, Intent intent) {
        history.push(new HistoryItem(id, intent));
        Window window = getLocalActivityManager().startActivity(id, intent);
        setContentView(window.getDecorView());
    }

    public void showPreviousView() {
        if (history.isEmpty()) {
            finish();
        } else {
            final HistoryItem item = history.pop();
            final String oldId = item.activityId;

            // When the popped entry was the last one, default back handling runs instead of
            // restarting a child.
            if (history.isEmpty()) {
                super.onBackPressed();
            } else {
                getLocalActivityManager().getActivity(oldId).finish();
                Window window = getLocalActivityManager().startActivity(history.peek().activityId,
                        history.peek().intent);
                setContentView(window.getDecorView());
            }
        }
    }

    public void reset() {
        history.clear();
        getLocalActivityManager().removeAllActivities();
    }

    @Override
    public void finishFromChild(Activity child) {
        if (history==null || history.isEmpty()) {
            finish();
        }
    }

    /**
     * Returns the history as an array in stack order, so that a recreated group can rebuild it.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        HistoryItem[] temp = new HistoryItem[history.size()];
        history.copyInto(temp);
        return temp;
    }
}
