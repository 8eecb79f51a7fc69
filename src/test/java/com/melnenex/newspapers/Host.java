/*
 * Helpers shared by the tests. They put Robolectric into the state a freshly started app has,
 * start the app from its launcher intent and pump the main looper. launch always calls newProcess
 * first, because the static fields of NewspaperTabFragment and Main2Activity outlive any one
 * activity in the test JVM. Without that reset, pager and search state from an earlier launch in
 * the same test would carry into the next.
 */
package com.melnenex.newspapers;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.melnenex.newspapers.activity.Main2Activity;
import com.melnenex.newspapers.activity.Splash;
import com.melnenex.newspapers.tabs.NewspaperTabFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part in tests: what a device has and Robolectric lacks, and the launcher's start. */
public final class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A device's ANDROID_ID, and the app's static fields as a new process has them. */
    public static void newProcess() {
        // Robolectric has no ANDROID_ID of its own, so a fixed one is stored before any activity
        // reads it.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        NewspaperTabFragment.contentMode = 0;
        NewspaperTabFragment.tabIndex = 0;
        Main2Activity.searchActive = false;
        Main2Activity.searchQuery = null;
    }

    public static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Starts Splash as the launcher does and follows its intent to the main screen. */
    public static ActivityController<Main2Activity> launch() {
        newProcess();
        Splash splash = Robolectric.buildActivity(Splash.class, launcherIntent()).setup().get();
        // The intent Splash started, with its component and extras, becomes the intent
        // Main2Activity is built from.
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<Main2Activity> main = Robolectric.buildActivity(Main2Activity.class, next).setup();
        idle();
        // A device measures its new window twice before the first layout (again once the window
        // insets arrive); Robolectric measures once. The pager item moved during that first
        // measure (to Newspapers, with no favourites stored) reaches the fragments at the next one.
        Main2Activity.viewPager.requestLayout();
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work done on other threads posts back to it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds in all, and idles after each
        // sleep. If the condition never holds, the final assertion fails with "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
