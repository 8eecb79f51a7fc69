/*
 * Robolectric tests of the launch path. Splash is built from the launcher intent, stores flags in
 * the sharedpref preferences, finishes, and names Main2Activity in its next intent; that activity
 * is then built and idled. The online test prints the tab titles and card titles it finds, then
 * requires three tabs, page 1 in view and more than one card. The offline test removes the active
 * network and requires that only open_type is stored. visibleLists walks the view tree to collect
 * only the lists actually on screen.
 */
package com.melnenex.newspapers.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melnenex.newspapers.Host;
import com.melnenex.newspapers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch, and the README's start command: the launcher starts Splash, which opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void onlineLaunchStoresFlagsAndShowsTabsWithCards() {
        Host.newProcess();
        Splash splash = Robolectric.buildActivity(Splash.class, Host.launcherIntent()).setup().get();
        SharedPreferences prefs = splash.getSharedPreferences("sharedpref", 0);
        assertEquals("1", prefs.getString("open_type", null));
        // The default is true, so this passes only if false was really written.
        assertFalse(prefs.getBoolean("admob_enabled", true));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());

        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
        Host.idle();
        TabLayout tabs = main.findViewById(R.id.tabs);
        StringBuilder screen = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen.append(' ').append(tabs.getTabAt(i).getText());
        }
        int page = Main2Activity.viewPager.getCurrentItem();
        screen.append("\nIn view: ").append(tabs.getTabAt(page).getText()).append('\n');
        int cards = 0;
        // Pages beside the current one are still children of the pager, so only lists that are
        // shown and have a visible rectangle are counted.
        for (RecyclerView list : visibleLists(main.findViewById(R.id.viewpager))) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.tvLanguageName);
                screen.append("  [").append(title.getText()).append("]\n");
                cards++;
            }
        }
        // Printed so a run's output shows the screen as text; only the asserts below decide the
        // result.
        System.out.println(screen);
        assertEquals(3, tabs.getTabCount());
        assertEquals(1, page);
        assertTrue(cards > 1);
    }

    @Test
    public void offlineLaunchStoresOnlyOpenType() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the ConnectivityManager report no connection for the whole
        // test.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Splash splash = Robolectric.buildActivity(Splash.class, Host.launcherIntent()).setup().get();
        SharedPreferences prefs = splash.getSharedPreferences("sharedpref", 0);
        assertEquals("1", prefs.getString("open_type", null));
        // contains is used rather than getBoolean, because a default value would hide whether the
        // key was written at all.
        assertFalse(prefs.contains("admob_enabled"));
        assertEquals(Main2Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** The shown RecyclerViews of the pager page in view. */
    static java.util.List<RecyclerView> visibleLists(View root) {
        java.util.List<RecyclerView> found = new java.util.ArrayList<>();
        // isShown also checks every ancestor, so one hidden parent prunes its whole branch.
        if (root.getVisibility() != View.VISIBLE || !root.isShown()) {
            return found;
        }
        if (root instanceof RecyclerView) {
            // getGlobalVisibleRect is false when no part of the view lies on screen, which drops
            // lists on pages laid out beside the one in view.
            if (root.getGlobalVisibleRect(new android.graphics.Rect())) {
                found.add((RecyclerView) root);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(visibleLists(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }
}
