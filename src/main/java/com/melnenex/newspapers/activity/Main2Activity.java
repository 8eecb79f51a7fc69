/*
 * Runs the app's main newspaper screen. It picks a day or night theme from the "sharedpref"
 * preferences and the hour of day, then inflates a tab pager with search, an
 * add-your-own-newspaper dialog, a settings dialog, a remote-config driven update prompt and an
 * optional banner ad. The theme has to be chosen in onCreate before setContentView, and settings
 * changes take effect by writing preferences and recreating the activity. Public static fields
 * such as searchQuery, searchActive, lightMode, viewPager and pagerAdapter carry state out to
 * other classes. Local broadcasts go both ways: TAG_SEARCH and TAG_REFRESH are sent, and
 * SHOWCASE_BROADCAST and CLEAR_SEARCH_BROADCAST are received only between onResume and onPause.
 */
package com.melnenex.newspapers.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melnenex.newspapers.R;
import com.melnenex.newspapers.favourites.Favourite;
import com.melnenex.newspapers.favourites.FavouritesDatabase;
import com.melnenex.newspapers.tabs.NewspaperTabFragment;
import com.melnenex.newspapers.tabs.TabsPagerAdapter;
import com.melnenex.newspapers.utils.ToastHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Calendar;
import java.util.Objects;

/**
 * Main screen of the app: a tabbed view pager of newspapers with search, settings and an update prompt.
 */

public class Main2Activity extends AppCompatActivity {

    private ImageView homeButton;
    private ImageView addButton;
    /**
     * Static so code outside this instance can reach the search box; every onCreate, including one
     * caused by recreate(), replaces it with the new instance's view.
     */
    @SuppressLint("StaticFieldLeak")
    public static SearchView searchView;
    /**
     * Lower-cased copy of the latest search text, written on every text change just before
     * TAG_SEARCH is broadcast; null until the first change.
     */
    public static String searchQuery;
    private TextView titleView;
    private ImageView menuButton;

    /**
     * Opened in onCreate before the add button gets its listener, so addSelfAddedNewspaper always
     * finds it set.
     */
    FavouritesDatabase newspaperStore;

    /**
     * Rebuilt on each onCreate, so after a theme recreate this points at the new adapter.
     */
    public static TabsPagerAdapter pagerAdapter;
    SharedPreferences preferences;
    /**
     * Keeps the handler of the most recent delayed recreate so onPause can drop a pending one.
     */
    private Handler handler;

    /**
     * Both receivers are fresh instances from onResume and are unregistered in onPause.
     */
    private ShowcaseReceiver showcaseReceiver;
    private ClearSearchReceiver clearSearchReceiver;

    /**
     * The settings dialog last built by the menu button; null until the menu is first opened,
     * which is why every close path checks it.
     */
    private AlertDialog settingsDialog;
    /**
     * Set true when the search box opens and on every text change.
     */
    public static boolean searchActive;
    public static boolean adsEnabled;
    /**
     * Mirrors the theme that onCreate applied: true after applyDayTheme, false after
     * switchToDarkTheme.
     */
    public static boolean lightMode;

    /**
     * Shown by the update check in onCreate and hidden again by the no-thanks button.
     */
    View updateView;
    LinearLayout updateLayout;
    private Button noThanksButton;
    private Button updateButton;

    /**
     * Created only when remote config enables the banner; otherwise it stays null, which onDestroy
     * allows for.
     */
    private AdView bannerAd;
    /**
     * Replaced on each onResume; onBackPressed shows it only once it reports as loaded.
     */
    private InterstitialAd interstitialAd;
    /**
     * Static so other classes can reach the pager; set once per onCreate.
     */
    public static ViewPager viewPager;

    /**
     * Adds a user-entered newspaper to the favourites store under the category label "Self Added";
     * called from the add dialog's add button.
     */
    private void addSelfAddedNewspaper(String name, String url) {
        // The id is one above the highest stored id, so it stays free after a delete. Name and
        // URL are stored exactly as typed.
        newspaperStore.addFavourite(new Favourite(newspaperStore.getHighestId() + 1, name, url, "Self Added"));
    }

    /**
     * A back press first leaves content mode if it is active; otherwise it shows a loaded
     * interstitial and then, or straight away, the exit dialog.
     */
    @Override
    public void onBackPressed() {

        // With NewspaperTabFragment.contentMode at 1, back sends TAG_REFRESH for its listeners and
        // sets the mode to 0, so this press does not exit and the next one reaches the exit path.
        if(NewspaperTabFragment.contentMode==1) {
            LocalBroadcastManager.getInstance(Main2Activity.this).sendBroadcast(new Intent("TAG_REFRESH"));
            NewspaperTabFragment.contentMode = 0;
        }

        else{

            if(preferences==null){
                preferences = getSharedPreferences("sharedpref", MODE_PRIVATE);
            }

            // An interstitial counts only when it exists and has finished loading; one that is
            // still loading is skipped and the exit dialog appears at once.
            if(interstitialAd!=null && interstitialAd.isAdLoaded()){
                interstitialAd.show();
                // Closing the ad or a display error both continue to the exit dialog, so the back
                // press ends at the same prompt either way; the other callbacks do nothing.
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        showExitDialog();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        showExitDialog();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });

            }else {
                showExitDialog();
            }
        }
    }

    /**
     * Asks the user to confirm leaving; yes sends the task to the back and finishes this activity,
     * while no or a cancel only closes the dialog.
     */
    private void showExitDialog(){

        // Skips the dialog once the activity is finishing, since a dialog cannot be shown on a
        // window that is going away, for instance when an ad callback arrives after finishing
        // began.
        if (!isFinishing()) {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.exit_header))
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The task moves to the background first, then this activity finishes.
                            moveTaskToBack(true);
                            finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), null)
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * Applies the day or night theme, sets up the views, the update prompt, the settings dialog,
     * the tabs, the add and search controls and the banner ad.
     **/

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The same "sharedpref" file is reread in several places below; the theme, update and ad
        // settings all live there, except the update prompt's last-shown time.
        preferences = getSharedPreferences("sharedpref", MODE_PRIVATE);

        // Theme choice: light_mode false forces night. Otherwise, with automatic_dark_mode on,
        // night applies only inside the night window checked below, and day applies in every other
        // case. Both keys default to true, so a fresh install follows the clock.
        if(preferences.getBoolean("light_mode", true)){

            if (preferences.getBoolean("automatic_dark_mode", true)) {

                Calendar c = Calendar.getInstance();

                // The night window runs from 21:00 to 04:59. Calendar.HOUR runs 0 to 11, so at
                // 22:30 AM_PM is PM and HOUR is 10, which is at least 9, giving night. At 04:59 it
                // is AM with HOUR 4, giving night; at 05:00 HOUR is 5 and day is chosen. Midnight
                // reads as AM with HOUR 0.
                if ((c.get(Calendar.AM_PM) == Calendar.AM) ?
                        c.get(Calendar.HOUR) <= 4 : c.get(Calendar.HOUR) >= 9) {

                    // forced_mode records that night came from the clock; it is written false on
                    // every path here that ends in the day theme.
                    preferences.edit().putBoolean("forced_mode", true).apply();

                    switchToDarkTheme();

                } else {
                    preferences.edit().putBoolean("forced_mode", false).apply();
                    applyDayTheme();
                }
            } else {
                preferences.edit().putBoolean("forced_mode", false).apply();
                applyDayTheme();
            }

        }else{
            // The manual night path leaves forced_mode as it was.
            switchToDarkTheme();
        }

        // The theme calls above must come before setContentView, because the theme is read when
        // the layout is inflated; calls placed after it would leave the views in the manifest
        // theme.
        setContentView(R.layout.activity_main2);
        // The screen stays on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        homeButton = findViewById(R.id.btHome);
        addButton = findViewById(R.id.btAdd);
        searchView = findViewById(R.id.searchView);
        titleView = findViewById(R.id.tvTitle);
        menuButton = findViewById(R.id.btMenu);

        updateView = findViewById(R.id.viewUpdate2);
        updateLayout = findViewById(R.id.llUpdate);
        noThanksButton = findViewById(R.id.btNoThanks);
        updateButton = findViewById(R.id.btUpdate);

        // Developer mode is turned off, and the defaults resource supplies every value until
        // fetched values have been activated; no fetch is started in this method.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings frcConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(frcConfigSettings);

        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        // A "latest_version" that is not a plain integer reads as 0, so no prompt is shown.
        int latestVersion = (int) remoteConfig.getLong("latest_version");

        // The remote latest version is copied into "version_code" on every launch, even when no
        // prompt follows.
        preferences.edit().putInt("version_code", latestVersion).apply();


        //check for update
        if(2 < latestVersion){

            //Read the time the update prompt was last shown
            float lastTimestamp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getFloat("last_shown_time", 0);
            // Seconds since the epoch; 200000 seconds is about 55.6 hours. The last-shown time is
            // written only by the no-thanks button, so a prompt the user ignores comes back on
            // every launch.
            float currentTimestamp = System.currentTimeMillis() / 1000;

            //Show the update prompt only if it was never shown or 200000 seconds have passed since then
            if(lastTimestamp==0 || (currentTimestamp-lastTimestamp)>200000){

                // Logs an UPDATE event each time the prompt is shown.
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
                Bundle bundle = new Bundle();
                bundle.putString("temp_update", "2");
                analytics.logEvent("UPDATE", bundle);

                updateView.setVisibility(View.VISIBLE);
                updateLayout.setVisibility(View.VISIBLE);
                // No thanks hides the prompt and stores the current time in the default
                // preferences, not in "sharedpref", which starts the 200000-second quiet period.
                noThanksButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateView.setVisibility(View.GONE);
                        updateLayout.setVisibility(View.GONE);

                        //Write the time to preferences
                        float timestamp = System.currentTimeMillis() / 1000;

                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putFloat("last_shown_time", timestamp);
                        editor.apply();
                    }
                });
                // Update opens the store page through the market: scheme; when no app handles that
                // scheme, ActivityNotFoundException sends the user to the web page for the same
                // package instead.
                updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                });

            }
        }

        //Subscribe the user to the "all" topic on the very first launch
        //Saving a variable in preferences which used to identify whether user already subscribed to firebase or not

        if(preferences.getInt("first", 0)==0){

            // The flag is written before subscribing, so this block runs at most once per install
            // whatever the outcome of the calls below.
            preferences.edit().putInt("first", 1).apply();

            // Subscribes this device to the "all" messaging topic.
            FirebaseMessaging.getInstance().subscribeToTopic("all");

            // A one-time request queued on first launch; both its response and its error are
            // ignored.
            RequestQueue queue = Volley.newRequestQueue(getApplicationContext());

            String url = "";

            StringRequest analyticRequest =  new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            queue.add(analyticRequest);

        }

        // Each tap builds a new settings dialog from scratch, so the switch states always come
        // fresh from preferences.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(Main2Activity.this);
                Bundle bundle = new Bundle();
                bundle.putString("opening_settings", "true");
                analytics.logEvent("SETTINGS", bundle);

                AlertDialog.Builder builder = new AlertDialog.Builder(Main2Activity.this);

                // Inflated with no parent because the dialog supplies the container.
                View layoutView = LayoutInflater.from(Main2Activity.this).inflate(R.layout.custom_settings, null, false);

                builder.setView(layoutView);
                builder.setCancelable(true);

                TextView close = layoutView.findViewById(R.id.tvClose);
                LinearLayout shareApp = layoutView.findViewById(R.id.llShare);
                LinearLayout rateUs = layoutView.findViewById(R.id.llRate);
                LinearLayout moreApps = layoutView.findViewById(R.id.llMore);
                LinearLayout privacyPolicy = layoutView.findViewById(R.id.llPrivacy);

                Switch nightModeSwitch = layoutView.findViewById(R.id.swNight);
                Switch automaticSwitch = layoutView.findViewById(R.id.swAutomatic);
                Switch notificationSwitch = layoutView.findViewById(R.id.swNotification);

                // Reloads the preferences field, which the switch listeners below also use.
                preferences = getSharedPreferences("sharedpref", MODE_PRIVATE);

                // States are set before any listener is attached, so these calls neither write
                // preferences nor trigger a recreate. The night switch shows the inverse of
                // light_mode.
                nightModeSwitch.setChecked(!preferences.getBoolean("light_mode", true));
                automaticSwitch.setChecked(preferences.getBoolean("automatic_dark_mode", true));
                notificationSwitch.setChecked(preferences.getBoolean("notification_enabled", true));

                // Close cancels the dialog; the field is assigned further down, before show, so by
                // the time any row is tapped it points at this dialog.
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (settingsDialog != null && settingsDialog.isShowing()) {
                            settingsDialog.cancel();
                        }
                    }
                });

                // Only stores the notification flag and logs it; nothing else in this activity
                // reads it.
                notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                        preferences.edit().putBoolean("notification_enabled", isChecked).apply();

                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(Main2Activity.this);
                        Bundle bundle = new Bundle();
                        bundle.putString("notification_enabled", String.valueOf(isChecked));
                        analytics.logEvent("SETTINGS", bundle);

                    }
                });

                // Turning automatic mode on or off recreates only when the visible theme has to
                // change at the current hour.
                automaticSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                        boolean mustRecreate = false;
                        preferences.edit().putBoolean("automatic_dark_mode", isChecked).apply();

                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(Main2Activity.this);
                        Bundle bundle = new Bundle();
                        bundle.putString("automatic_mode", String.valueOf(isChecked));
                        analytics.logEvent("SETTINGS", bundle);

                        // On, inside the night window: forced night is recorded and the activity
                        // recreates into the dark theme. On, outside the window: nothing changes
                        // on screen.
                        if (isChecked) {

                            Calendar c = Calendar.getInstance();

                            if ((c.get(Calendar.AM_PM) == Calendar.AM) ?
                                    c.get(Calendar.HOUR) <= 4 : c.get(Calendar.HOUR) >= 9) {

                                ToastHelper.showBottomToast(Main2Activity.this, getResources().getString(R.string.changing_dark_mode));

                                mustRecreate = true;

                                preferences.edit().putBoolean("forced_mode", true).apply();

                                // setTheme here affects only views inflated before the recreate;
                                // the recreated instance picks its theme again in onCreate from
                                // the saved preferences.
                                setTheme(R.style.AppThemeNight_NoActionBar);
                            }
                        } else {
                            // Off: forced_mode is cleared. If light_mode is on and it is the night
                            // window, the screen was dark only because of the clock, so it
                            // recreates into day. Example: switching off at 23:00 with light_mode
                            // true shows the light-mode toast and recreates.
                            preferences.edit().putBoolean("forced_mode", false).apply();

                            if (preferences.getBoolean("light_mode", true)) {

                                Calendar c = Calendar.getInstance();

                                if ((c.get(Calendar.AM_PM) == Calendar.AM) ?
                                        c.get(Calendar.HOUR) <= 4 : c.get(Calendar.HOUR) >= 9) {

                                    ToastHelper.showBottomToast(Main2Activity.this, getResources().getString(R.string.changing_light_mode));

                                    mustRecreate = true;
                                    setTheme(R.style.AppTheme_NoActionBar);
                                }
                            }
                        }

                        // Recreate waits 500 ms so the toast can appear first; the handler is kept
                        // in the field so onPause can cancel it.
                        if(mustRecreate){
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    recreate();
                                }
                            }, 500);
                        }
                    }
                });


                // The night switch writes light_mode as the inverse of its state and always
                // recreates, since onCreate then takes the manual branch. Checked leads to the
                // dark theme at any hour, while unchecked hands the choice back to the automatic
                // check.
                nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(Main2Activity.this);
                        Bundle bundle = new Bundle();
                        bundle.putString("night_mode", String.valueOf(!isChecked));
                        analytics.logEvent("SETTINGS", bundle);

                        preferences.edit().putBoolean("light_mode", !isChecked).apply();

                        if(isChecked){

                            ToastHelper.showBottomToast(Main2Activity.this, getResources().getString(R.string.changing_dark_mode));
                            // forced_mode follows the switch here as well, true when night is
                            // chosen.
                            preferences.edit().putBoolean("forced_mode", true).apply();
                            setTheme(R.style.AppThemeNight_NoActionBar);

                        }else{

                            ToastHelper.showBottomToast(Main2Activity.this, getResources().getString(R.string.changing_light_mode));
                            preferences.edit().putBoolean("forced_mode", false).apply();
                            setTheme(R.style.AppTheme_NoActionBar);
                        }


                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                recreate();
                            }
                        }, 500);

                    }
                });

                // Share sends the share message as plain text to whatever app handles ACTION_SEND,
                // then closes the settings dialog.
                shareApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(Main2Activity.this);
                        Bundle bundle = new Bundle();
                        bundle.putString("share_option", "true");
                        analytics.logEvent("SETTINGS", bundle);

                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_message));
                        share.setType("text/plain");
                        startActivity(share);

                        if (settingsDialog != null && settingsDialog.isShowing()) {
                            settingsDialog.cancel();
                        }
                    }
                });

                // Rate opens this package's store page, falling back to the web page when the
                // market: scheme is not handled, then closes the dialog.
                rateUs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(Main2Activity.this);
                        Bundle bundle = new Bundle();
                        bundle.putString("rate_us", "true");
                        analytics.logEvent("SETTINGS", bundle);

                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                        // NEW_DOCUMENT is added here on top of the update button's flags, so the
                        // store opens as its own document task.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }

                        if (settingsDialog != null && settingsDialog.isShowing()) {
                            settingsDialog.cancel();
                        }
                    }
                });

                // More apps opens a store search over https and, if no activity handles it, this
                // app's own web store page; the dialog closes afterwards.
                moreApps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(Main2Activity.this);
                        Bundle bundle = new Bundle();
                        bundle.putString("more_apps", "true");
                        analytics.logEvent("SETTINGS", bundle);

                        Uri uri = Uri.parse("https://play.google.com/store/search?q=pub:Example+Studio");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }

                        if (settingsDialog != null && settingsDialog.isShowing()) {
                            settingsDialog.cancel();
                        }
                    }
                });

                // Opens the privacy policy URL from resources in a viewer; unlike the other rows
                // it leaves the settings dialog open.
                privacyPolicy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(Main2Activity.this);
                        Bundle bundle = new Bundle();
                        bundle.putString("privacy_policy", "true");
                        analytics.logEvent("SETTINGS", bundle);

                        String url = getResources().getString(R.string.privacy_policy_url);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });

                // Stored in the field before show so the close handlers above can find it.
                settingsDialog = builder.create();

                // The colour is fully transparent, so the inset adds a 100-pixel clear margin on
                // every side of the dialog.
                ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);

                InsetDrawable backgroundInset = new InsetDrawable(backgroundColor, 100);

                // The window animation and background are set on the created dialog before show,
                // so its first appearance already uses them.
                Objects.requireNonNull(settingsDialog.getWindow()).getAttributes().windowAnimations = R.style.Animation_WindowSlideUpDown;

                Objects.requireNonNull(settingsDialog.getWindow()).setBackgroundDrawable(backgroundInset);

                settingsDialog.show();
            }
        });

        // Screen size is computed only while the stored value is 0, normally once per install.
        if(preferences.getLong("screen_size", 0)==0){

            // Stays 0 if the measurement throws, so 0 is stored and the block runs again on the
            // next launch.
            double screenInches = 0;

            try {
                //Compute the physical screen diagonal in inches from the real size and the dpi
                Display display = getWindowManager().getDefaultDisplay();
                Point realSize = new Point();
                // getRealSize is called through reflection and gives the full display size,
                // including areas the window cannot use; if the call fails, the catch below takes
                // over.
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                int displayWidth = realSize.x;

                int displayHeight = realSize.y;
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Width and height in pixels are divided by the dots per inch on each axis.
                // Example: 1080 by 2340 pixels at 400 dpi gives 2.7 and 5.85 inches, and sqrt(7.29
                // + 34.2225) is about 6.44.
                double xi = displayWidth / dm.xdpi;

                double x = Math.pow(xi, 2);
                double yi = displayHeight / dm.ydpi;
                double y = Math.pow(yi, 2);

                screenInches = Math.sqrt(x + y);
            }

            catch (Exception e) {
                e.printStackTrace();
            }

            // The cast drops the fraction, so 6.44 inches is stored as 6.
            preferences.edit().putLong("screen_size", (long)screenInches).apply();
        }

        viewPager = findViewById(R.id.viewpager);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);

        // Raises the tab strip above overlapping siblings in the layout.
        tabLayout.bringToFront();

        // Tabs are created from the pager adapter's pages and titles and stay in step with swipes;
        // scrollable mode lets them run wider than the screen.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        //Open the favourites store
        newspaperStore = new FavouritesDatabase(Main2Activity.this);

        // Each tap builds a fresh add dialog; add stores the text of the two fields, and cancel
        // only dismisses.
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                View layoutView = LayoutInflater.from(Main2Activity.this).inflate(R.layout.card_favourite, null, false);

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Main2Activity.this);

                //Attach the custom view to the dialog
                builder.setView(layoutView);

                builder.setCancelable(true);

                final EditText name = layoutView.findViewById(R.id.etAddName);
                final EditText url = layoutView.findViewById(R.id.etAddUrl);
                Button cancel = layoutView.findViewById(R.id.btCancel);
                Button add = layoutView.findViewById(R.id.btAddNewspaper);

                // Listeners can be set after show because clicks arrive later on the same thread.
                final androidx.appcompat.app.AlertDialog dialog = builder.create();

                dialog.show();

                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSelfAddedNewspaper(name.getText().toString(), url.getText().toString());
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        });

        // Opening the search box hides the title and the three header buttons so the box gets
        // their width; closing restores them.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchActive = true;
                titleView.setVisibility(View.GONE);
                homeButton.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
            }
        });

        // Returning false lets the SearchView carry out its default close, collapsing back to the
        // icon.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                titleView.setVisibility(View.VISIBLE);
                homeButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.VISIBLE);

                return false;
            }
        });

        // Every keystroke stores a lower-cased query and broadcasts TAG_SEARCH; listeners must
        // read searchQuery, since the intent carries no extras.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                searchActive = true;

                // toLowerCase uses the default locale.
                searchQuery = newText.toLowerCase();

                LocalBroadcastManager.getInstance(Main2Activity.this).sendBroadcast(new Intent("TAG_SEARCH"));
                // true marks the change as handled, so the SearchView does not fall back to
                // showing suggestions.
                return true;

            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(Main2Activity.this);
                Bundle bundle = new Bundle();
                String searchName;

                // Submit only logs a SEARCH event whose key names where the search ran: "papers"
                // in content mode 1, otherwise "fav" for tab 0, "language" for tab 1 and
                // "category" for any other tab. Example: submitting "times" on tab 2 logs
                // category=times.
                if(NewspaperTabFragment.contentMode==1){
                    searchName = "papers";
                }else {
                    if (NewspaperTabFragment.tabIndex == 0) {
                        searchName = "fav";
                    }else{
                        if(NewspaperTabFragment.tabIndex==1){
                            searchName = "language";
                        }else{
                            searchName = "category";
                        }
                    }
                }
                bundle.putString(searchName, query);
                analytics.logEvent("SEARCH", bundle);

                // false leaves the submit to the SearchView's default handling.
                return false;
            }
        });

        // The banner is built only when remote config says so; its placement id also comes from
        // remote config.
        if(remoteConfig.getBoolean("banner_enabled")){
            String bannerAdId = remoteConfig.getString("banner_ad");
            final LinearLayout bannerContainer = findViewById(R.id.banner_container);

            bannerAd = new AdView(this, bannerAdId, AdSize.BANNER_HEIGHT_50);

            bannerContainer.addView(bannerAd);

            AdListener listener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The container is made visible only after an ad loads; on error it keeps its
                    // layout visibility.
                    bannerContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };

            bannerAd.setAdListener(listener);

            // loadAd runs after the listener is set, so the load result is not missed.
            bannerAd.loadAd();
        }
    }

    /**
     * Marks day mode, applies the light theme and status bar colour and logs the mode; onCreate
     * calls it before setContentView.
     */
    private void applyDayTheme(){

        lightMode = true;
        setTheme(R.style.AppTheme_NoActionBar);

        Window window = getWindow();

        // Clearing the translucent flag and drawing system bar backgrounds is what lets
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white_light));

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("MODE", "DAY_MODE");
        analytics.logEvent("MAIN2", bundle);
    }

    /**
     * Night counterpart of applyDayTheme, with the night theme and a different status bar colour.
     */
    private void switchToDarkTheme(){

        lightMode = false;
        setTheme(R.style.AppThemeNight_NoActionBar);

        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("MODE", "NIGHT_MODE");
        analytics.logEvent("MAIN2", bundle);
    }

    /**
     * Releases whichever ads were created; either may be null.
     */
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Unregisters both receivers and drops a pending delayed recreate, so neither broadcasts nor a
     * queued recreate reach this activity while it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(showcaseReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(clearSearchReceiver);
        if(handler!=null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Creates new receivers, replaces the interstitial and registers the receivers; pairs with
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Fresh receiver instances and a fresh interstitial are created on every resume; the
        // previous interstitial is destroyed. The interstitial id is read from "sharedpref".
        showcaseReceiver = new ShowcaseReceiver();
        clearSearchReceiver = new ClearSearchReceiver();

        preferences = getSharedPreferences("sharedpref", MODE_PRIVATE);
        // The previous interstitial is destroyed before it is replaced, so only one is held.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // The placement id is read from "sharedpref", with a fixed fallback when no id has been
        // stored. Loading starts at once so an ad may be ready by the next back press.
        interstitialAd = new InterstitialAd(this, preferences.getString("interstitial_ad", "YOUR_INTERSTITIAL_PLACEMENT_ID"));
        interstitialAd.loadAd();

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(showcaseReceiver, new IntentFilter("SHOWCASE_BROADCAST"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(clearSearchReceiver, new IntentFilter("CLEAR_SEARCH_BROADCAST"));
    }

    /**
     * Shows a two-step tutorial over the add button and the search box when SHOWCASE_BROADCAST
     * arrives.
     */
    final class ShowcaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            ShowcaseConfig config = new ShowcaseConfig();
            // Each step appears 300 ms after the previous one.
            config.setDelay(300);

            // The sequence is keyed by the id string "987".
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(Main2Activity.this, "987");

            sequence.setConfig(config);

            sequence.addSequenceItem(addButton, "Click the plus icon to add your own Newspaper to favourites", "NEXT");
            sequence.addSequenceItem(searchView, "Search for Newspaper with ease", "GOT IT");
            sequence.start();

            // When the second step, the search box, is shown, can_show_fav is set to true in
            // "sharedpref"; the listener is attached after start().
            sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {

                @Override
                public void onShow(MaterialShowcaseView itemView, int pos) {
                    //Once position 1 is reached, allow the favourites showcase to be shown
                    if(pos==1){
                        preferences = getSharedPreferences("sharedpref", MODE_PRIVATE);
                        preferences.edit().putBoolean("can_show_fav", true).apply();
                    }
                }
            });
        }
    }

    /**
     * Empties and collapses the search box when CLEAR_SEARCH_BROADCAST arrives.
     */
    final class ClearSearchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            //Clear search and remove focus
            searchView.setQuery("", false);
            // The setQuery call above also runs onQueryTextChange, which stores an empty
            // searchQuery and broadcasts TAG_SEARCH; focus is dropped next.
            searchView.clearFocus();
            // Collapses the box back to its search icon.
            searchView.setIconified(true);
        }
    }

}
