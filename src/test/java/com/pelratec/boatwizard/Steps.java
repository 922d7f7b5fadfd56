/*
 * Gives the tests a user's actions against the app the Host started: sign in, switch tabs, tap by
 * id, label or row, type, scroll, press back and answer alerts. Taps, back presses, tab switches
 * and scrolls end with Host.idle, so the next read sees their outcome. Screens are found through
 * the tab bar: shown looks into the current tab's activity group, where pushed screens live.
 * Dialogs and toasts are read from Robolectric's shadows, newest first.
 */
package com.pelratec.boatwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelratec.boatwizard.activities.TabBarActivity;
import com.pelratec.boatwizard.host.Host;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What a user does in the app that the host started: type, tap, and read what is shown.
 */
final class Steps {

    /**
     * The broker account behind signInAsBroker. The lead tests rely on this account having CRM.
     */
    static final String BROKER = "ann";
    static final String BROKER_PASSWORD = "sail-away";

    private Steps() {
    }

    /** Opens the app, signs in, and returns the screen the app opened. */
    static Activity signIn(String user, String password) {
        // Host.launch gives the login screen. After the login tap, Host.follow returns the
        // activity the login opened, which callers may cast to TabBarActivity.
        Activity login = Host.launch();
        type(login, R.id.userName, user);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        return Host.follow();
    }

    static TabBarActivity signInAsBroker() {
        return (TabBarActivity) signIn(BROKER, BROKER_PASSWORD);
    }

    /** Shows a tab and returns its screen. */
    static Activity tab(TabBarActivity tabs, int index) {
        // shown is read only after Host.idle, so it returns the new tab's screen.
        tabs.getTabHost().setCurrentTab(index);
        Host.idle();
        return shown(tabs);
    }

    /** The screen the current tab shows: the top of its activity group, or the tab's activity. */
    static Activity shown(TabBarActivity tabs) {
        Activity tab = tabs.getLocalActivityManager().getCurrentActivity();
        // A tab may be an ActivityGroup that stacks its own screens. In that case the group's
        // current activity is the one shown; otherwise it is the tab's own activity.
        return tab instanceof ActivityGroup ? ((ActivityGroup) tab).getLocalActivityManager().getCurrentActivity() : tab;
    }

    static ListView list(Activity screen) {
        // The screen must be a ListActivity; any other gives a ClassCastException.
        return ((ListActivity) screen).getListView();
    }

    /**
     * Scrolls the list to its last row, to the top and to the last row again, each drawn at once,
     * before anything the rows started has come back.
     */
    static void scrollToEndAndBackQuickly(ListView list) {
        // For each position, measure and layout run at the list's current size, so the rows there
        // are built at once. Host.idle runs only after all three positions, which lets the loading
        // row be reached twice before its page comes back.
        int last = list.getAdapter().getCount() - 1;
        for (int position : new int[] {last, 0, last}) {
            list.setSelection(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        Host.idle();
    }

    /** Taps the row at that position of the list the current tab shows. */
    static void tapRow(TabBarActivity tabs, int position) {
        shadowOf(list(shown(tabs))).performItemClick(position);
        Host.idle();
    }

    /** Taps a field, which takes the focus, and types into it. */
    static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        // Focus is given first, as a tap would give it, before the text is set.
        field.requestFocus();
        field.setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void tap(View view) {
        view.performClick();
        Host.idle();
    }

    static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /** Taps the view that shows the given text. */
    static void tap(Activity screen, String label) {
        // The search starts at the decor view, so it covers the whole window, and the first match
        // depth-first wins.
        View view = find(screen.getWindow().getDecorView(), label);
        if (view == null) {
            throw new AssertionError("nothing shows " + label);
        }
        tap(view);
    }

    private static View find(View root, String label) {
        // contentEquals compares the characters of any CharSequence, so styled text still matches
        // a plain label.
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a range row's dialog, moves its sliders (a negative maximum: to the end) and taps OK. */
    static void pickRange(Activity criteria, int row, int minPosition, int maxPosition) {
        tap(criteria, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar max = dialog.findViewById(R.id.max_slider);
        ((SeekBar) dialog.findViewById(R.id.min_slider)).setProgress(minPosition);
        // Example: a maxPosition of -1 moves the maximum slider to getMax().
        max.setProgress(maxPosition < 0 ? max.getMax() : maxPosition);
        tap(dialog.findViewById(R.id.DualValueOK));
    }

    /**
     * Sends a compose form (listings or a lead message) while the recipient is missing, then
     * wrong, then while the copy address is wrong, then with no message: each is refused with its
     * alert.
     */
    static void sendIsRefusedUntilTheFormIsComplete(Activity form) {
        // Order matters: each step fixes only the field the last alert named. The form ends with a
        // valid recipient, an empty copy field and whatever the caller typed, which must lack a
        // subject or a body for the last alert to appear.
        tap(form, "Send");
        assertEquals(form.getString(R.string.msg_no_recipients), alertMessage());
        type(form, R.id.compose_to, "buyer@mail");
        tap(form, "Send");
        assertEquals(form.getString(R.string.msg_no_valid_email), alertMessage());
        type(form, R.id.compose_to, "buyer@mail.example");
        type(form, R.id.compose_cc, "partner");
        tap(form, "Send");
        assertEquals(form.getString(R.string.msg_no_valid_email), alertMessage());
        type(form, R.id.compose_cc, "");
        tap(form, "Send");
        assertEquals(form.getString(R.string.msg_no_subject_or_body), alertMessage());
    }

    /** Back on a form with text asks first: cancel stays on the form, OK leaves it. */
    static void leavingAsksFirst(TabBarActivity tabs, Activity form) {
        // Cancel must leave the very same form shown, checked by identity. The second back with OK
        // leaves it, and the caller checks where it lands.
        back(tabs);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertSame(form, shown(tabs));
        back(tabs);
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    /** Presses the back key on the screen the app shows. */
    static void back(Activity window) {
        // Both a down and an up event are sent, as a real key press gives them.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle();
    }

    /** The alert on top of the screen, or null; progress dialogs don't count. */
    static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dialogs are searched from the newest. ProgressDialog is excluded by name because it
        // extends AlertDialog, and isShowing skips dialogs that have already been dismissed.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    static String alertMessage() {
        return shadowOf(alert()).getMessage().toString();
    }

    static void answer(int button) {
        // Taps the button of the top alert, then idles so whatever the button started has run.
        tap(alert().getButton(button));
    }

    static String toast() {
        // Only the latest toast is read, so a step's toast must be checked before another appears.
        return ShadowToast.getTextOfLatestToast();
    }
}
