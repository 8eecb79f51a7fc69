/*
 * Robolectric tests of Main2Activity reached through Host.launch. They cover the theme chosen from
 * stored settings and the clock hour, the update panel driven by a remote config file, the
 * first-launch topic subscription, the settings dialog, adding a favourite, back handling and the
 * banner. Clock tests shift the default time zone so local time becomes a chosen hour; keepZone
 * and restore put the zone, the remote_config_url property and the temporary file back around
 * every test. Many checks launch again to see what a fresh start shows from stored preferences.
 * recreatesAt500ms pins the delayed rebuild that the theme switches cause.
 */
package com.melnenex.newspapers.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.melnenex.newspapers.Host;
import com.melnenex.newspapers.R;
import com.melnenex.newspapers.tabs.NewspaperTabFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen started from the launcher: what it does, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Tail of the store link; the tests prefix it with the market scheme or the web address and
     * compare the opened data string.
     */
    private static final String STORE = "details?id=com.melnenex.newspapers";
    private TimeZone zone;
    /**
     * Temporary remote config file, or null when the test made none; restore deletes it.
     */
    private File remote;

    @Before
    public void keepZone() {
        zone = TimeZone.getDefault();
    }

    @After
    public void restore() {
        // The default zone is process-wide, so a shifted one left behind would change the hour
        // that later tests see.
        TimeZone.setDefault(zone);
        System.clearProperty("remote_config_url");
        if (remote != null) remote.delete();
    }

    // ---- what the screen does ----

    @Test
    public void themeFollowsStoredSettingsAndHour() {
        // Trace: with default settings 22:15 is night. Turning automatic mode off makes 22:15 day.
        // Setting light_mode false then forces night even at noon.
        assertTrue(nightAt(22, 15));
        shared().edit().putBoolean("automatic_dark_mode", false).commit();
        assertFalse(nightAt(22, 15));
        shared().edit().putBoolean("light_mode", false).commit();
        assertTrue(nightAt(12, 0));
    }

    @Test
    public void fetchedVersionShowsUpdatePanelUntilNoThanks() throws Exception {
        remote = File.createTempFile("remote", ".json");
        FileWriter w = new FileWriter(remote);
        // Pointing remote_config_url at this local JSON file gives the fetch a latest_version of
        // 3.
        w.write("{\"latest_version\":\"3\"}");
        w.close();
        System.setProperty("remote_config_url", remote.toURI().toString());
        // The first launch shows no panel yet. The await waits until "3" lands in
        // firebase_remote_config, and the next launch reads it from there.
        assertEquals(GONE, Host.launch().get().findViewById(R.id.llUpdate).getVisibility());
        Host.await(() -> "3".equals(prefs("firebase_remote_config").getString("latest_version", null)));

        Main2Activity a = Host.launch().get();
        assertEquals(VISIBLE, a.findViewById(R.id.llUpdate).getVisibility());
        a.findViewById(R.id.btUpdate).performClick();
        // Robolectric records the market intent as started even though nothing handles it, so the
        // first tap yields the market link.
        assertEquals("market://" + STORE, shadowOf(a).getNextStartedActivity().getDataString());
        String web = "http://play.google.com/store/apps/" + STORE;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // With checkActivities on, only intents that resolve can start, and only the web link has
        // a handler, so the second tap is expected to open the web address.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(Host.app()).checkActivities(true);
        a.findViewById(R.id.btUpdate).performClick();
        assertEquals(web, shadowOf(a).getNextStartedActivity().getDataString());
        // Turned off again so later starts in this test are recorded without needing a resolving
        // activity.
        shadowOf(Host.app()).checkActivities(false);

        a.findViewById(R.id.btNoThanks).performClick();
        assertEquals(GONE, a.findViewById(R.id.llUpdate).getVisibility());
        assertEquals(GONE, a.findViewById(R.id.viewUpdate2).getVisibility());
        // Seconds since the epoch now lie between 2^30 and 2^31, where a float's step is 128, so
        // the stored value can be off by up to 64. The tolerance of 256 covers that rounding plus
        // the test's own run time.
        float shown = PreferenceManager.getDefaultSharedPreferences(Host.app()).getFloat("last_shown_time", 0);
        assertEquals(System.currentTimeMillis() / 1000, shown, 256);
        // A launch right after No thanks keeps the panel hidden, because the stored time is
        // recent.
        assertEquals(GONE, Host.launch().get().findViewById(R.id.llUpdate).getVisibility());
    }

    @Test
    public void firstLaunchSubscribesToAll() {
        Host.launch();
        // The subscription shows up as a topics set holding only "all" in the firebase_messaging
        // preferences, and the first flag becomes 1.
        assertEquals(Collections.singleton("all"), prefs("firebase_messaging").getStringSet("topics", null));
        assertEquals(1, shared().getInt("first", 0));
    }

    @Test
    public void settingsDialogControlsDoWhatTheySay() {
        clockAt(12, 0);
        ActivityController<Main2Activity> c = Host.launch();
        AlertDialog d = settings(c.get());
        d.findViewById(R.id.swNotification).performClick();
        assertFalse(shared().getBoolean("notification_enabled", true));
        // Turning automatic mode off at noon leaves the day theme, so no rebuild follows.
        d.findViewById(R.id.swAutomatic).performClick();
        assertFalse(shared().getBoolean("automatic_dark_mode", true));
        assertFalse(recreatesAt500ms(c));
        // Turning night on at noon changes the theme, so the screen is rebuilt after 500 ms in
        // night colours.
        d.findViewById(R.id.swNight).performClick();
        assertFalse(shared().getBoolean("light_mode", true));
        assertTrue(recreatesAt500ms(c));
        // c.get() now gives the rebuilt activity, so later taps reach the new instance.
        Main2Activity a = c.get();
        assertTrue(night(a));

        // tap reopens the settings dialog for each row, because every row but privacy closes it.
        Intent share = tap(a, R.id.llShare, false);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(a.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://" + STORE, tap(a, R.id.llRate, false).getDataString());
        assertEquals("https://play.google.com/store/search?q=pub:Example+Studio", tap(a, R.id.llMore, false).getDataString());
        Intent privacy = tap(a, R.id.llPrivacy, true);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(a.getString(R.string.privacy_policy_url), privacy.getDataString());
        // Close starts nothing, so no intent is recorded and null comes back.
        assertNull(tap(a, R.id.tvClose, false));
    }

    @Test
    public void addOwnNewspaperIsListedUnderFavourite() {
        Main2Activity a = Host.launch().get();
        a.findViewById(R.id.btAdd).performClick();
        // The add dialog is the newest dialog Robolectric tracked.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etAddName)).setText("My Daily");
        ((EditText) d.findViewById(R.id.etAddUrl)).setText("mydaily.example.com");
        d.findViewById(R.id.btAddNewspaper).performClick();
        assertFalse(d.isShowing());

        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(0).select();
        Host.idle();
        RecyclerView list = page(a, 0).findViewById(R.id.recyclerView);
        assertEquals(VISIBLE, list.getVisibility());
        assertEquals("Favourite tab lists the added paper", 1, list.getAdapter().getItemCount());
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("My Daily", text(card, R.id.tvFavourite));
        assertEquals("(Self Added)", text(card, R.id.tvFavouriteType));
        // The link is stored exactly as typed, with no scheme added.
        assertEquals("mydaily.example.com", new com.melnenex.newspapers.favourites.FavouritesDatabase(a).getFavourites().get(0).link);
    }

    @Test
    public void backLeavesPapersListThenExitDialogYesFinishes() {
        Main2Activity a = Host.launch().get();
        View page = page(a, 1);
        RecyclerView languages = page.findViewById(R.id.recyclerView);
        // Tapping the first language card switches page 1 to its papers list.
        languages.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.idle();
        assertEquals("papers list still shown after the next frame", VISIBLE, page.findViewById(R.id.rvPapers).getVisibility());

        // The first back returns from papers to languages and resets contentMode to 0, with no
        // exit dialog.
        a.onBackPressed();
        Host.idle();
        assertEquals(GONE, page.findViewById(R.id.rvPapers).getVisibility());
        assertEquals(VISIBLE, languages.getVisibility());
        assertEquals(0, NewspaperTabFragment.contentMode);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());

        // From the languages list, back asks before leaving, and Yes finishes the activity.
        a.onBackPressed();
        androidx.appcompat.app.AlertDialog exit = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bannerEnabledAddsAdViewThatStaysHidden() {
        // Stored as the string "true" before launch so the screen finds it at start.
        prefs("firebase_remote_config").edit().putString("banner_enabled", "true").commit();
        ViewGroup box = Host.launch().get().findViewById(R.id.banner_container);
        assertEquals(1, box.getChildCount());
        assertTrue(box.getChildAt(0) instanceof AdView);
        // The container stays GONE even with its ad view added.
        assertEquals(GONE, box.getVisibility());
    }

    // ---- rules ----

    @Test
    public void launchThemeIsNightFrom2100To0459() {
        // Each pair sits one minute either side of a boundary. clockAt adds two seconds, so the
        // times are really 04:59:02, 05:00:02 and so on.
        assertTrue(nightAt(4, 59));
        assertFalse(nightAt(5, 0));
        assertFalse(nightAt(20, 59));
        assertTrue(nightAt(21, 0));
    }

    @Test
    public void automaticSwitchDarkensFrom2100To0459() {
        // Same boundaries, but reached by switching automatic mode on after a day launch rather
        // than at launch.
        assertTrue(automaticOnDarkens(4, 59));
        assertFalse(automaticOnDarkens(5, 0));
        assertFalse(automaticOnDarkens(20, 59));
        assertTrue(automaticOnDarkens(21, 0));
    }

    @Test
    public void updatePanelReturns200000sAfterNoThanks() {
        prefs("firebase_remote_config").edit().putString("latest_version", "3").commit();
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(Host.app());
        long now = System.currentTimeMillis() / 1000;
        // 199700 s ago is 300 s short of 200000, so the panel stays hidden; 200300 s ago is 300 s
        // past it, so the panel shows.
        defaults.edit().putFloat("last_shown_time", now - 199700).commit();
        assertEquals(GONE, Host.launch().get().findViewById(R.id.llUpdate).getVisibility());
        defaults.edit().putFloat("last_shown_time", now - 200300).commit();
        assertEquals(VISIBLE, Host.launch().get().findViewById(R.id.llUpdate).getVisibility());
    }

    @Test
    public void laterLaunchesDoNotSubscribeAgain() {
        Host.launch();
        // With the topics record cleared, a second launch must write none back.
        prefs("firebase_messaging").edit().clear().commit();
        Host.launch();
        assertFalse(prefs("firebase_messaging").contains("topics"));
    }

    @Test
    public void nightSwitchShowsAndStoresTheInverseOfLightMode() {
        clockAt(12, 0);
        // light_mode false at noon starts in night with the switch checked. Turning it off stores
        // light_mode true and forced_mode false, then rebuilds in day.
        shared().edit().putBoolean("light_mode", false).commit();
        ActivityController<Main2Activity> c = Host.launch();
        Switch night = settings(c.get()).findViewById(R.id.swNight);
        assertTrue(night.isChecked());
        night.performClick();
        assertTrue(shared().getBoolean("light_mode", false));
        assertFalse(shared().getBoolean("forced_mode", true));
        assertTrue(recreatesAt500ms(c));
        assertFalse(night(c.get()));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void screenSizeIsMeasuredOnlyWhileZero() {
        Host.launch();
        // At 360 by 640 dp the first launch stores 4. A stored 7 survives the next launch, so a
        // set value is never measured again.
        assertEquals(4, shared().getLong("screen_size", -1));
        shared().edit().putLong("screen_size", 7).commit();
        Host.launch();
        assertEquals(7, shared().getLong("screen_size", -1));
    }

    // ---- helpers ----

    /** Puts the local clock at hh:mm:02 today, through the default time zone. */
    private static void clockAt(int hour, int minute) {
        long day = 86400000L;
        // Offset = target time of day minus the current UTC time of day, in ms. Epoch days are
        // whole UTC days, so currentTimeMillis % day is that UTC time. Example: at 22:00 UTC with
        // target 04:59:02, (17942000 - 79200000) % day = -61258000.
        long offset = ((hour * 3600 + minute * 60 + 2) * 1000L - System.currentTimeMillis() % day) % day;
        // Java's % keeps the sign, so the offset starts in (-day, day). These steps fold it into
        // (-12 h, +12 h]: -61258000 gets a day added to become 25142000, about +6:59, and 22:00
        // plus that is 04:59:02.
        if (offset > day / 2) offset -= day;
        if (offset <= -day / 2) offset += day;
        // Only the zone moves; the clock itself keeps running from :02, and those two seconds keep
        // the test inside the target minute.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    private static boolean nightAt(int hour, int minute) {
        clockAt(hour, minute);
        boolean night = night(Host.launch().get());
        // forced_mode is checked only while light_mode is at its default true, and then it must
        // match the theme. The default !night makes a missing key fail.
        if (shared().getBoolean("light_mode", true)) {
            assertEquals(night, shared().getBoolean("forced_mode", !night));
        }
        return night;
    }

    /** Launches in day theme with automatic mode off, turns it on; true when that recreates in night. */
    private static boolean automaticOnDarkens(int hour, int minute) {
        clockAt(hour, minute);
        shared().edit().putBoolean("automatic_dark_mode", false).commit();
        ActivityController<Main2Activity> c = Host.launch();
        assertFalse(night(c.get()));
        settings(c.get()).findViewById(R.id.swAutomatic).performClick();
        assertTrue(shared().getBoolean("automatic_dark_mode", false));
        boolean recreated = recreatesAt500ms(c);
        // A rebuild must mean night with forced_mode true; no rebuild must mean day with
        // forced_mode false.
        assertEquals(recreated, night(c.get()));
        assertEquals(recreated, shared().getBoolean("forced_mode", false));
        return recreated;
    }

    /** Night theme, as the static flag says; the status bar colour and the theme's background agree. */
    private static boolean night(Main2Activity a) {
        boolean night = !Main2Activity.lightMode;
        // The status bar must be R.color.white in night and R.color.white_light in day.
        int bar = a.getResources().getColor(night ? R.color.white : R.color.white_light);
        assertEquals(bar, a.getWindow().getStatusBarColor());
        TypedValue background = new TypedValue();
        a.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // The low byte of an ARGB colour is blue. Below 0x80 is taken as a dark background, so
        // night requires a dark one and day a light one.
        assertEquals(night, (background.data & 0xff) < 0x80);
        return night;
    }

    /** True when the screen is rebuilt 500 ms on, and not before. */
    private static boolean recreatesAt500ms(ActivityController<Main2Activity> c) {
        Main2Activity before = c.get();
        // After 499 ms the instance must be unchanged. One more millisecond plus an idle then
        // shows whether the rebuild landed exactly at 500 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(499));
        assertSame(before, c.get());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        Host.idle();
        return c.get() != before;
    }

    private static AlertDialog settings(Main2Activity a) {
        a.findViewById(R.id.btMenu).performClick();
        Host.idle();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** Taps a settings row; returns the intent started and checks whether the dialog stays open. */
    private static Intent tap(Main2Activity a, int id, boolean staysOpen) {
        AlertDialog d = settings(a);
        d.findViewById(id).performClick();
        Host.idle();
        assertEquals(staysOpen, d.isShowing());
        // Null when the tap started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    private static View page(Main2Activity a, int position) {
        // Finds the page's fragment by the tag a fragment pager adapter gives it,
        // android:switcher: then the pager id and position.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs(String name) {
        return Host.app().getSharedPreferences(name, 0);
    }

    private static SharedPreferences shared() {
        // sharedpref holds the app's flags, the same file LaunchTest reads.
        return prefs("sharedpref");
    }
}
