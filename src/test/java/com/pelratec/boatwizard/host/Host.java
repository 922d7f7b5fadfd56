package com.pelratec.boatwizard.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.pelratec.boatwizard.activities.LeadManagerGroup;
import com.pelratec.boatwizard.activities.MlsGroup;
import com.pelratec.boatwizard.activities.MyBoatsGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

import mws.MwsServer;

/**
 * The device's part, shared by the tests and the start: the MWS stand-in on 127.0.0.1, the
 * settings that point the app at it, and the system's side of starting activities.
 */
public final class Host {

    /** The MWS stand-in, started once per run and reset before each use. */
    public static MwsServer mws;

    private Host() {
    }

    /** Runs before anything of the app starts. */
    public static void setUp() throws IOException {
        // LocalActivityManager (TabActivity, ActivityGroup) fails on SDK 35 while this flag is on.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        // Only this flag is set on the fake. The static FEATURE_FLAGS field that Flags reads is
        // then swapped by reflection, so the flag is off before any activity group is built.
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // A new process: no activity group of an earlier test is left to be used.
        MlsGroup.group = null;
        MyBoatsGroup.group = null;
        LeadManagerGroup.group = null;
        // A device that is online, with background data allowed.
        setBackgroundData(true);
        // A phone used by touch: no view holds focus until one is typed in.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // The device's clock shows the real time, as the MWS stand-in's does.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Background work runs in turn with the main thread, so each step of a job is settled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The server is started only while the field is still null, so later setUp calls reuse it
        // and the system properties keep the same URLs; reset then clears what an earlier test
        // left on it.
        if (mws == null) {
            mws = MwsServer.start();
            System.setProperty("mws.url", mws.baseUrl());
            System.setProperty("geocode.url", mws.geocodeUrl());
        }
        mws.reset();
    }

    /** Allows or stops background data, the setting ConnectivityUtils.isDataEnabled reads. */
    public static void setBackgroundData(boolean allowed) {
        // Robolectric's shadow of ConnectivityManager holds this setting; the method is public, so
        // a test can switch data off or on again after setUp.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setBackgroundDataSetting(allowed);
    }

    /** Starts the manifest's launcher activity, as the device does when the user opens the app. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager builds this intent from the manifest's launcher entry, so it names
        // the launcher activity's class, which start needs.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The next intent the app asked the system to start, or null. */
    public static Intent nextIntent() {
        // Idling first lets intents the app posts from handlers or inline AsyncTasks reach
        // Robolectric's record before it is read.
        idle();
        // Robolectric removes the intent it returns, so successive calls give different intents
        // and null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the next activity of the app that it asked the system to start; null when none. */
    public static Activity follow() {
        Intent intent = nextIntent();
        return intent == null ? null : start(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The intent must name its component: the class is loaded by that name, and a name
            // missing from the classpath becomes an IllegalArgumentException carrying the intent's
            // text.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and visible,
            // the steps the system runs when it shows a new activity.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idling afterwards lets the work the activity posted while starting, and its first
            // layout, finish before the caller uses it.
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(intent.toString(), e);
        }
    }

    /** Lets a moment pass on the main thread: what the app posted runs, and the screen is laid out. */
    public static void idle() {
        // The paused looper's clock moves on by 100 ms and every task due by then runs; work
        // posted with a longer delay stays queued until a later idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
