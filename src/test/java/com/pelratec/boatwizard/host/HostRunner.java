/*
 * Test runner for tests that run the app as on a device. It changes Robolectric at three hooks
 * that Robolectric calls for each test method: the sandbox class-loader configuration, the step
 * before each test, and the list of extra shadows. The nested shadows stand in for Robolectric's
 * own and add behaviour only to finish(), so group and tab containers run the platform's code.
 */
package com.pelratec.boatwizard.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric as the app's host, with the changes that make it run the app as a device does:
 * <ul>
 * <li>The android-all jar carries a few classes of Android's old Apache HTTP library under
 * org.apache.http; the app gets that package whole from httpclient 4.5 instead.</li>
 * <li>Robolectric's shadows of TabHost, TabActivity and ActivityGroup only record tabs and never
 * start their activities. The shadows below replace them and implement nothing, so the
 * platform's own code runs.</li>
 * <li>Robolectric's Activity.finish() marks any activity finished. On the platform an activity
 * inside a group asks its group instead, which may keep it to be shown again.</li>
 * </ul>
 */
public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The prefix keeps every class under org.apache.http out of the instrumenting sandbox
        // loader, so these classes load from the test classpath, where httpclient 4.5 supplies
        // them; the trailing dot limits the match to that package and its subpackages.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }

    /**
     * The device's default handler for uncaught exceptions ends the app's process and never
     * returns. Here it ends only the crashing thread: the error it throws unwinds the app's own
     * handler, as the process end would, and the test run goes on.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method test) throws Throwable {
        // The handler is a JVM-wide static, so it is installed again before every test, ahead of
        // Robolectric's own setup in super.beforeTest.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            throw new ProcessEnded(ex);
        });
        super.beforeTest(sandbox, method, test);
    }

    /** Thrown where the device would end the app's process. */
    public static class ProcessEnded extends Error {
        ProcessEnded(Throwable cause) {
            super("App process ended by an uncaught exception", cause);
        }
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        // These are added on top of Robolectric's defaults and, being for the same classes, take
        // the place of its shadows of Activity, TabHost, TabHost.TabSpec, TabActivity and
        // ActivityGroup.
        return new Class<?>[] {PlatformActivity.class, PlatformTabHost.class, PlatformTabSpec.class,
                PlatformTabActivity.class, PlatformActivityGroup.class};
    }

    @Implements(Activity.class)
    public static class PlatformActivity extends ShadowActivity {
        @Override
        @Implementation
        protected void finish() {
            // mParent is the platform Activity's private field for the group that holds an
            // embedded activity; it is read from the real object behind this shadow.
            Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
            if (parent == null) {
                // A top-level activity keeps Robolectric's handling, so its finished state is
                // still recorded.
                super.finish();
            } else {
                // The group decides what happens to the child; this shadow never marks an embedded
                // child finished itself.
                parent.finishFromChild(realActivity);
            }
        }
    }

    @Implements(TabHost.class)
    public static class PlatformTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlatformTabSpec {
    }

    /**
     * Extending PlatformActivity keeps the grouped finish() and the rest of ShadowActivity for
     * these activity subclasses too.
     */
    @Implements(ActivityGroup.class)
    public static class PlatformActivityGroup extends PlatformActivity {
    }

    @Implements(TabActivity.class)
    public static class PlatformTabActivity extends PlatformActivity {
    }
}
