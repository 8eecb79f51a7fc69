package com.melnenex.newspapers.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnenex.newspapers.R;
import com.melnenex.newspapers.activity.Main2Activity;
import com.melnenex.newspapers.activity.WebPage;
import com.melnenex.newspapers.favourites.Favourite;
import com.melnenex.newspapers.favourites.FavouritesDatabase;
import com.melnenex.newspapers.utils.Md5Utils;
import com.melnenex.newspapers.utils.ToastHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for one tab of the pager: favourites, languages, categories, or the papers of a chosen
 * language or category. tabIndex and contentMode are static, so every instance shares them; the
 * broadcast receivers route on contentMode and on the fragment's own position.
 */
public class NewspaperTabFragment extends Fragment {

    //favourites tab: 0
    //languages tab: 1
    //categories tab: 2
    public static int tabIndex = 0;
    //language: 0
    //category: 1
    int papersSource = 0;
    //view: 0
    //papers: 1
    public static int contentMode = 0;
    /**
     * Reassigned from FirebaseRemoteConfig.getInstance() by showLanguages, showCategories and
     * showPapers before use; their fetch listeners read this field when the fetch completes.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Shared by the language, category and favourite lists. Each show method gives it a new layout
     * manager and adapter, so only the most recently shown list is held here.
     */
    private RecyclerView recyclerView;
    /**
     * Holds only the paper list built by showPapers; it is visible while contentMode is 1 and
     * hidden by the other show methods.
     */
    private RecyclerView papersRecyclerView;
    /**
     * Reused for both the "no favourites" and the "no results" messages, so each path sets its
     * text before making it visible.
     */
    private TextView emptyView;
    /**
     * Hidden until showUpdateNotice finds leastVersion above 2; it then becomes visible and
     * reopens the update dialog when tapped.
     */
    private View updateView;
    /**
     * The adapter fields are replaced on each show call. searchReceiver edits the lists inside
     * them, so the adapter for the branch it takes must already have been created by the matching
     * show method.
     */
    private LanguageAdapter languageAdapter;
    private CategoryAdapter categoryAdapter;
    private FavouriteAdapter favouriteAdapter;
    private PaperAdapter paperAdapter;
    /**
     * languageNames is the full list; LanguageAdapter keeps its own copy, which a search filters.
     */
    private final ArrayList<String> languageNames = new ArrayList<>();
    /**
     * Same role as languageNames, for categories: the full list rebuilt by showCategories, while
     * CategoryAdapter filters only its own copy.
     */
    private final ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * favouriteIds, favouriteNames, favouriteUrls and favouriteTypes are parallel lists filled in
     * one pass by showFavourites: index i of each describes the same stored favourite, and the
     * search filter relies on that alignment.
     */
    private final ArrayList<String> favouriteIds = new ArrayList<>();
    private final ArrayList<String> favouriteNames = new ArrayList<>();
    private final ArrayList<String> favouriteUrls = new ArrayList<>();
    private final ArrayList<String> favouriteTypes = new ArrayList<>();
    /**
     * paperNames and paperLinks are parallel: index i of each comes from the same JSON object's
     * "name" and "link" values.
     */
    private final ArrayList<String> paperNames = new ArrayList<>();
    private final ArrayList<String> paperLinks = new ArrayList<>();
    /**
     * Raw Remote Config strings kept before parsing; only the parsed JSONObject fields below are
     * read when lists are rebuilt.
     */
    private String languagesText;
    private String categoriesText;
    private String papersLanguageText;
    private String papersCategoryText;
    /**
     * Null means not yet read. Once a show method assigns it, the object is reused, and only the
     * successful fetch listener replaces it. Only the values are shown; keys are used just to
     * iterate. For {"en":"English"} the list gets "English".
     */
    private JSONObject languagesJson;
    private JSONObject categoriesJson;
    /**
     * Each maps a language or category name to an array of objects holding "name" and "link";
     * showPapers looks up selectedLanguage or selectedCategory as the key.
     */
    private JSONObject papersLanguageJson;
    private JSONObject papersCategoryJson;
    /**
     * Set by the card click handlers right before showPapers, which uses them as lookup keys. They
     * belong to this instance, so each tab remembers its own selection.
     */
    String selectedLanguage;
    String selectedCategory;
    /**
     * Opened in onCreate and also read by showFavourites, addFavourite and the favourite delete
     * dialog.
     */
    FavouritesDatabase favouriteDb;
    /**
     * Pager position from the "pos" argument. 0, 1 and 2 choose favourites, languages and
     * categories in the switches and receivers; any other value matches no branch there.
     */
    private int position;
    /**
     * When 1, showLanguages shows languageNames again without parsing or fetching. The
     * empty-search branch of searchReceiver sets it to 0 before calling showLanguages;
     * categoriesLoaded plays the same role for showCategories.
     */
    private int languagesLoaded = 0;
    private int categoriesLoaded = 0;
    /**
     * 0 until onViewCreated has bound the views, then 1. setUserVisibleHint checks it because the
     * pager can call that method before the views exist.
     */
    private int viewCreated = 0;
    /**
     * Starts at 2, the same threshold that showUpdateNotice compares against, so no notice appears
     * until Remote Config reports a larger least_version.
     */
    private int leastVersion = 2;
    /**
     * Keys read or written through this "sharedpref" file: unique_id, interstitial_ad, light_mode,
     * forced_mode, screen_size and first_time_fav. It is fetched again in several lifecycle
     * methods so it is set before any of them use it.
     */
    SharedPreferences preferences;
    /**
     * Last interstitial_ad value read from Remote Config; each show method copies it into
     * preferences, where onResume reads it.
     */
    private String interstitialAdId;
    /**
     * Created and loaded in onResume; the favourite and paper click handlers show it only when
     * isAdLoaded() reports true.
     */
    InterstitialAd interstitialAd;

    /**
     * Builds the fragment for one pager position; the position is carried in the arguments Bundle
     * so it is restored with the fragment, and onCreate copies it into position.
     */
    static Fragment newInstance(int position) {
        Bundle args = new Bundle();
        // "pos" is the key read back in onCreate(Bundle). Both sides must use the same key.
        args.putInt("pos", position);
        Fragment f = new NewspaperTabFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireNonNull throws NullPointerException when the fragment is not attached, rather
        // than returning a view with no preferences.
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        return inflater.inflate(R.layout.fragment_tab, container, false);
    }

    /**
     * Reads the position, opens the favourites database and loads preferences before any view
     * exists, so onViewCreated can rely on favouriteDb and position.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assert getArguments() != null;
        // getArguments() is asserted non-null. An instance not built through newInstance has no
        // "pos" argument to read.
        position = getArguments().getInt("pos");
        // Opened before onViewCreated, which calls getCount() on it for position 0 to choose
        // between favourites and languages.
        favouriteDb = new FavouritesDatabase(getActivity());
        // The flag is reset here so that setUserVisibleHint does not reach views before
        // onViewCreated has assigned them.
        viewCreated = 0;
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
    }

    /**
     * Binds the two lists, the empty message and the update banner from fragment_tab, then shows
     * the first list for this position. The views must be bound first because every show method
     * writes to them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        papersRecyclerView = view.findViewById(R.id.rvPapers);
        emptyView = view.findViewById(R.id.tvView);
        updateView = view.findViewById(R.id.viewUpdate);
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        // Position 0 with no stored favourites falls through to languages; for example an empty
        // database moves the pager to item 1 and this fragment also shows languages in its own
        // recyclerView.
        switch (position) {
            case 0:
                if (favouriteDb == null)
                    favouriteDb = new FavouritesDatabase(getActivity());
                if (favouriteDb.getCount() > 0)
                    showFavourites();
                else {
                    // Main2Activity.viewPager is a static reached directly, so this call relies on
                    // the activity having set it before this fragment's view is created.
                    Main2Activity.viewPager.setCurrentItem(1);
                    showLanguages();
                }
                break;
            case 1:
                showLanguages();
                break;
            case 2:
                showCategories();
        }
        // Set last, after the views are bound and the first list is shown. setUserVisibleHint only
        // acts once this is 1.
        viewCreated = 1;
    }

    /**
     * Runs when the pager changes which page is visible. With views bound and the page now
     * visible, it records the tab in the static tabIndex and reloads the list, so a newly saved
     * favourite shows up when returning to position 0.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives while viewCreated is still 0 is dropped; onViewCreated then shows
        // the first list itself.
        if (viewCreated != 0 && isVisibleToUser)
            switch (position) {
                case 0:
                    tabIndex = 0;
                    showFavourites();
                    break;
                case 1:
                    tabIndex = 1;
                    showLanguages();
                    break;
                case 2:
                    tabIndex = 2;
                    showCategories();
                    break;
            }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registrations made in onResume(). It also clears Main2Activity.adsEnabled.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getContext())).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getContext())).unregisterReceiver(searchReceiver);
        Main2Activity.adsEnabled = false;
    }

    /**
     * Makes a device id once, reloads the interstitial ad with the stored ad id and registers the
     * refresh and search receivers. Each resume creates a fresh ad because onPause does not keep
     * one.
     */
    @Override
    public void onResume() {
        super.onResume();
        preferences = Objects.requireNonNull(getActivity()).getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        // "none" is returned when the key was never written, which sends the code into the branch
        // that computes and stores the id; once stored, later resumes skip it.
        String uniqueID = preferences.getString("unique_id", "none");
        if (uniqueID == null || uniqueID.equalsIgnoreCase("none")) {
            // The id is Md5Utils.md5 of Settings.Secure.ANDROID_ID, stored under "unique_id" with
            // apply(), which writes in the background.
            String md5 = Md5Utils.md5(Settings.Secure.getString(Objects.requireNonNull(getContext()).getContentResolver(), Settings.Secure.ANDROID_ID));
            preferences.edit().putString("unique_id", md5).apply();
        }
        // The ad id comes from preferences, which the show methods overwrite with the remote
        // interstitial_ad value. An id fetched now only takes effect the next time onResume() runs. The
        // previous interstitial is destroyed.
        if (interstitialAd != null)
            interstitialAd.destroy();
        // The literal is only the fallback for when "interstitial_ad" has never been stored; after
        // any show method runs, the stored Remote Config value is used on the next resume.
        interstitialAd = new InterstitialAd(getActivity(), preferences.getString("interstitial_ad", "ca-app-pub-0000000000000000/0000000000"));
        // loadAd() starts an asynchronous load; until it finishes, isAdLoaded() is false and
        // clicks open WebPage directly.
        interstitialAd.loadAd();
        // Registered here and unregistered in onPause(). Each receiver registered here must also be
        // removed there.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getContext())).registerReceiver(refreshReceiver, new IntentFilter("TAG_REFRESH"));
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getContext())).registerReceiver(searchReceiver, new IntentFilter("TAG_SEARCH"));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows the language list in recyclerView and sets contentMode to 0 for every instance. With
     * languagesLoaded at 1 it rebinds languageNames as they are; otherwise it parses once from
     * Remote Config, starts a fetch, and rebuilds from languagesJson.
     */
    private void showLanguages() {
        contentMode = 0;
        papersRecyclerView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // bringToFront() keeps recyclerView above papersRecyclerView in the layout's drawing order
        // after the paper list was shown.
        recyclerView.bringToFront();
        if (languagesLoaded == 1) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            languageAdapter = new LanguageAdapter(languageNames);
            recyclerView.setAdapter(languageAdapter);
            emptyView.setVisibility(View.GONE);
        } else {
            // Clearing the flag keeps this call in the parse-and-rebuild path; the fetch listener
            // is the only place the list may change afterwards.
            languagesLoaded = 0;
            // After the first parse (an empty object when the value can't be read), languagesJson
            // is reused. Remote config is not queried again here while this fragment instance lives.
            if (languagesJson == null) {
                // Developer mode off and defaults from R.xml.remote_config_defaults mean getString
                // returns the bundled defaults, or values activated earlier, until a fetch is
                // activated.
                remoteConfig = FirebaseRemoteConfig.getInstance();
                remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build());
                remoteConfig.setDefaults(R.xml.remote_config_defaults);
                languagesText = remoteConfig.getString("languages");
                interstitialAdId = remoteConfig.getString("interstitial_ad");
                preferences = Objects.requireNonNull(getActivity()).getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
                preferences.edit().putString("interstitial_ad", interstitialAdId).apply();
                // getLong returns a long; the int cast keeps only the low 32 bits, which matters
                // only for values outside the int range.
                leastVersion = (int) remoteConfig.getLong("least_version");
                try {
                    // An unreadable "languages" value is replaced by an empty object, so the list
                    // below comes out empty instead of throwing.
                    languagesJson = new JSONObject(languagesText);
                } catch (JSONException e) {
                    e.printStackTrace();
                    languagesJson = new JSONObject();
                }
                // fetch() completes asynchronously, and the listener runs on the main thread. On
                // success, activateFetched() makes the fetched values visible to getString, and
                // the listener repeats the read, the parse and the rebuild.
                remoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                            try {
                                languagesText = remoteConfig.getString("languages");
                                // If the fetched text fails to parse, the exception skips this
                                // assignment and everything after it, so languagesJson keeps its
                                // earlier object and the shown list is unchanged.
                                languagesJson = new JSONObject(languagesText);
                                interstitialAdId = remoteConfig.getString("interstitial_ad");
                                preferences.edit().putString("interstitial_ad", interstitialAdId).apply();
                                leastVersion = (int) remoteConfig.getLong("least_version");
                                // Cleared first because the synchronous rebuild below has already
                                // filled the list; without it every language would appear twice.
                                languageNames.clear();
                                Iterator<String> iterator = languagesJson.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    try {
                                        // String.valueOf turns a nested object or number into its
                                        // text, so a non-string value still gets a card, showing
                                        // that text.
                                        languageNames.add(String.valueOf(languagesJson.get(key)));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The listener builds a new adapter and layout manager, replacing
                                // whatever recyclerView showed when the fetch finished.
                                recyclerView.setHasFixedSize(true);
                                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                                languageAdapter = new LanguageAdapter(languageNames);
                                recyclerView.setAdapter(languageAdapter);
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Checks leastVersion as read synchronously above; a larger value arriving with
                // the fetch is stored in the field but is only acted on by a later call of this
                // method.
                showUpdateNotice();
            }
            // Runs on the first load and on every later call with languagesLoaded at 0. It
            // rebuilds languageNames from the kept languagesJson, and the new adapter copies the
            // list, so a search that filtered the old adapter is undone.
            languageNames.clear();
            Iterator<String> iterator = languagesJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    languageNames.add(String.valueOf(languagesJson.get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            languageAdapter = new LanguageAdapter(languageNames);
            recyclerView.setAdapter(languageAdapter);
            emptyView.setVisibility(View.GONE);
            papersRecyclerView.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the category list with the same steps as showLanguages, reading the "categories" value
     * into categoriesJson and rebuilding categoryNames and a CategoryAdapter.
     */
    private void showCategories() {
        contentMode = 0;
        papersRecyclerView.setVisibility(View.GONE);
        // categoriesLoaded at 1 rebinds the existing categoryNames; the empty-search branch of
        // searchReceiver sets it to 0 before calling this method.
        if (categoriesLoaded == 1) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            categoryAdapter = new CategoryAdapter(categoryNames);
            recyclerView.setAdapter(categoryAdapter);
            emptyView.setVisibility(View.GONE);
        } else {
            categoriesLoaded = 0;
            // categoriesJson is null only before the first call on this instance; after that, the
            // parsed or empty object is reused and no further fetch is started from here.
            if (categoriesJson == null) {
                remoteConfig = FirebaseRemoteConfig.getInstance();
                remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build());
                remoteConfig.setDefaults(R.xml.remote_config_defaults);
                categoriesText = remoteConfig.getString("categories");
                interstitialAdId = remoteConfig.getString("interstitial_ad");
                // Writes to the preferences field as it was set by the lifecycle methods; unlike
                // showLanguages, it does not fetch the field again first.
                preferences.edit().putString("interstitial_ad", interstitialAdId).apply();
                leastVersion = (int) remoteConfig.getLong("least_version");
                try {
                    categoriesJson = new JSONObject(categoriesText);
                } catch (JSONException e) {
                    e.printStackTrace();
                    categoriesJson = new JSONObject();
                }
                // Same contract as the languages listener: on success it activates, re-reads
                // "categories", parses, and replaces both categoryNames and the adapter; a parse
                // failure leaves both as they were.
                remoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                            try {
                                categoriesText = remoteConfig.getString("categories");
                                categoriesJson = new JSONObject(categoriesText);
                                interstitialAdId = remoteConfig.getString("interstitial_ad");
                                leastVersion = (int) remoteConfig.getLong("least_version");
                                preferences.edit().putString("interstitial_ad", interstitialAdId).apply();
                                categoryNames.clear();
                                Iterator<String> iterator = categoriesJson.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    try {
                                        categoryNames.add(String.valueOf(categoriesJson.get(key)));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                recyclerView.setHasFixedSize(true);
                                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                                categoryAdapter = new CategoryAdapter(categoryNames);
                                recyclerView.setAdapter(categoryAdapter);
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                showUpdateNotice();
            }
            // Rebuilds categoryNames from categoriesJson on each call that takes this branch;
            // CategoryAdapter then works on its own copy.
            categoryNames.clear();
            Iterator<String> iterator = categoriesJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    categoryNames.add(String.valueOf(categoriesJson.get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            categoryAdapter = new CategoryAdapter(categoryNames);
            recyclerView.setAdapter(categoryAdapter);
            emptyView.setVisibility(View.GONE);
            papersRecyclerView.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the tab to papers mode and lists the papers for selectedLanguage when papersSource
     * is 0, or for selectedCategory when it is 1. Both JSON maps are read from Remote Config only
     * while either is still null; later calls reuse them.
     */
    final void showPapers() {
        // Setting the static contentMode to 1 makes every registered searchReceiver filter paper
        // names instead of its tab's list.
        contentMode = 1;
        recyclerView.setVisibility(View.GONE);
        // Emptied before the lookup, so a failed lookup below leaves both lists empty rather than
        // showing an earlier selection.
        paperNames.clear();
        paperLinks.clear();
        // Both maps are read again if either is null, so one map that failed to parse causes both
        // values to be fetched again.
        if (papersLanguageJson == null || papersCategoryJson == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build());
            remoteConfig.setDefaults(R.xml.remote_config_defaults);
            interstitialAdId = remoteConfig.getString("interstitial_ad");
            preferences.edit().putString("interstitial_ad", interstitialAdId).apply();
            papersLanguageText = remoteConfig.getString("papers_language");
            papersCategoryText = remoteConfig.getString("papers_category");
            try {
                // If the first parse throws, the second line is not reached. With an unreadable
                // papers_language value on the first call, both maps become empty objects in the
                // catch below.
                papersLanguageJson = new JSONObject(papersLanguageText);
                papersCategoryJson = new JSONObject(papersCategoryText);
            } catch (JSONException e) {
                e.printStackTrace();
                // An unreadable value gives no papers, as a missing key does below.
                if (papersLanguageJson == null)
                    papersLanguageJson = new JSONObject();
                if (papersCategoryJson == null)
                    papersCategoryJson = new JSONObject();
            }
            // The list is first built from the values remote config returns right away. This
            // listener repeats the read and the rebuild once its task reports isSuccessful(), and
            // does nothing otherwise.
            remoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        remoteConfig.activateFetched();
                        interstitialAdId = remoteConfig.getString("interstitial_ad");
                        papersLanguageText = remoteConfig.getString("papers_language");
                        papersCategoryText = remoteConfig.getString("papers_category");
                        preferences.edit().putString("interstitial_ad", interstitialAdId).apply();
                        try {
                            papersLanguageJson = new JSONObject(papersLanguageText);
                            papersCategoryJson = new JSONObject(papersCategoryText);
                            JSONArray jsonArray;
                            // papersSource was set by the card that opened this list: 0 by
                            // LanguageAdapter, 1 by CategoryAdapter.
                            if (papersSource == 0) {
                                // getJSONArray throws JSONException when the key is missing or not
                                // an array; the catch below then leaves paperNames and the current
                                // adapter unchanged.
                                jsonArray = papersLanguageJson.getJSONArray(selectedLanguage);
                            } else {
                                jsonArray = papersCategoryJson.getJSONArray(selectedCategory);
                            }
                            // Cleared here, after the lookup, so a missing key keeps the list that
                            // the synchronous build produced.
                            paperNames.clear();
                            paperLinks.clear();
                            // Each element needs both "name" and "link". A missing field throws
                            // partway through, leaving paperNames partly filled, but the adapter
                            // already shown keeps its own copies.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                paperNames.add(object.getString("name"));
                                paperLinks.add(object.getString("link"));
                            }
                            // The adapter's type is the selected language or category name; it is
                            // forwarded to WebPage and stored with any favourite added from this
                            // list.
                            if (papersSource == 0)
                                paperAdapter = new PaperAdapter(paperNames, paperLinks, selectedLanguage);
                            else
                                paperAdapter = new PaperAdapter(paperNames, paperLinks, selectedCategory);
                            papersRecyclerView.setHasFixedSize(true);
                            papersRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                            papersRecyclerView.setAdapter(paperAdapter);
                            emptyView.setVisibility(View.GONE);
                            papersRecyclerView.setVisibility(View.VISIBLE);
                            // first_time_fav defaults to true, so the first list built by a
                            // successful fetch sends "SHOWCASE_BROADCAST" once; storing false
                            // stops it on later fetches.
                            if (preferences.getBoolean("first_time_fav", true)) {
                                LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).sendBroadcast(new Intent("SHOWCASE_BROADCAST"));
                                preferences.edit().putBoolean("first_time_fav", false).apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // Synchronous build from the maps already held; it runs on every call, before any fetch
        // completes.
        try {
            JSONArray jsonArray;
            if (papersSource == 0) {
                // A selectedLanguage that is not a key throws JSONException. The catch below then
                // leaves both lists hidden, since recyclerView was hidden above and
                // papersRecyclerView keeps its earlier visibility.
                jsonArray = papersLanguageJson.getJSONArray(selectedLanguage);
            } else {
                jsonArray = papersCategoryJson.getJSONArray(selectedCategory);
            }
            // Appends to lists cleared at the top, so a repeated call gives one entry per JSON
            // element.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                paperNames.add(object.getString("name"));
                paperLinks.add(object.getString("link"));
            }
            // The new PaperAdapter copies paperNames and paperLinks, so searchReceiver can filter
            // its lists while the fragment's lists stay complete.
            if (papersSource == 0)
                paperAdapter = new PaperAdapter(paperNames, paperLinks, selectedLanguage);
            else
                paperAdapter = new PaperAdapter(paperNames, paperLinks, selectedCategory);
            papersRecyclerView.setHasFixedSize(true);
            papersRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            papersRecyclerView.setAdapter(paperAdapter);
            emptyView.setVisibility(View.GONE);
            papersRecyclerView.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list of this fragment's own tab, given by its pager position.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the tab list is rebuilt, even if this instance was showing papers; contentMode
            // is set to 0 by the show method called.
            if (position == 0)
                showFavourites();
            else if (position == 1)
                showLanguages();
            else if (position == 2)
                showCategories();
        }
    };

    /**
     * The search text comes from Main2Activity.searchQuery. The list that is filtered depends on
     * contentMode first and then on this fragment's own position.
     */
    private final BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // contentMode is static, so once any instance enters papers mode, every registered
            // receiver takes this branch and filters its own paperNames.
            if (contentMode == 1) { // papers mode
                // equals("") matches only the empty string; a query of spaces goes to the filter
                // branch.
                if (Main2Activity.searchQuery.equals("")) {
                    // if search query is empty, show all papers
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    papersRecyclerView.setVisibility(View.VISIBLE);
                    // Rebuilds from the JSON maps using this instance's papersSource and selected
                    // key, which restores the list a previous search narrowed.
                    showPapers();
                } else {
                    // search through paper names
                    ArrayList<String> filteredList = new ArrayList<>();
                    ArrayList<String> filteredLinks = new ArrayList<>();
                    // Filters the fragment's full paperNames, not the adapter's list, so each
                    // query starts from all papers of the current selection.
                    for (int i = 0; i < paperNames.size(); i++) {
                        String papername = paperNames.get(i).toLowerCase();
                        // Only the paper name is lowercased; the query is used as stored. For
                        // example, query "times" matches "The Times" because its lowercase form
                        // "the times" contains it.
                        if (papername.contains(Main2Activity.searchQuery)) {
                            filteredList.add(paperNames.get(i));
                            filteredLinks.add(paperLinks.get(i));
                        }
                    }
                    // A non-empty result is copied into the adapter's own lists, and then
                    // paperAdapter.notifyDataSetChanged() is called.
                    if (filteredList.size() > 0) {
                        emptyView.setText(getResources().getString(R.string.no_results));
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        papersRecyclerView.setVisibility(View.VISIBLE);
                        // paperAdapter must already exist here; showPapers creates it on the path
                        // that led to papers mode.
                        paperAdapter.names.clear();
                        paperAdapter.names.addAll(filteredList);
                        paperAdapter.links.clear();
                        paperAdapter.links.addAll(filteredLinks);
                        paperAdapter.notifyDataSetChanged();
                    } else {
                        emptyView.setText(getResources().getString(R.string.no_results));
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        papersRecyclerView.setVisibility(View.GONE);
                    }
                }
            } else { // not in papers mode
                // Outside papers mode the position decides the list: 0 filters favourites, 1
                // languages and 2 categories.
                if (position == 0) { // favourites tab
                    if (Main2Activity.searchQuery.equals("")) {
                        // if search query is empty, show all favourites
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        papersRecyclerView.setVisibility(View.GONE);
                        showFavourites();
                    } else {
                        // search through list of favourites
                        ArrayList<String> filteredList = new ArrayList<>();
                        ArrayList<String> filteredIds = new ArrayList<>();
                        ArrayList<String> filteredUrls = new ArrayList<>();
                        ArrayList<String> filteredTypes = new ArrayList<>();
                        // The four favourite lists are walked by one index, so each matching entry
                        // keeps its id, url and type aligned in the filtered lists.
                        for (int i = 0; i < favouriteNames.size(); i++) {
                            String favouritename = favouriteNames.get(i).toLowerCase();
                            if (favouritename.contains(Main2Activity.searchQuery)) {
                                filteredList.add(favouriteNames.get(i));
                                filteredIds.add(favouriteIds.get(i));
                                filteredUrls.add(favouriteUrls.get(i));
                                filteredTypes.add(favouriteTypes.get(i));
                            }
                        }
                        if (filteredList.size() > 0) {
                            emptyView.setText(getResources().getString(R.string.no_results));
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            papersRecyclerView.setVisibility(View.GONE);
                            // The adapter's favouriteIds is what its delete button reads, so
                            // deleting a filtered card removes the row matching that card's id.
                            favouriteAdapter.favouriteIds.clear();
                            favouriteAdapter.favouriteIds.addAll(filteredIds);
                            favouriteAdapter.names.clear();
                            favouriteAdapter.names.addAll(filteredList);
                            favouriteAdapter.urls.clear();
                            favouriteAdapter.urls.addAll(filteredUrls);
                            favouriteAdapter.types.clear();
                            favouriteAdapter.types.addAll(filteredTypes);
                            favouriteAdapter.notifyDataSetChanged();
                        } else {
                            emptyView.setText(getResources().getString(R.string.no_results));
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            papersRecyclerView.setVisibility(View.GONE);
                        }
                    }
                } else if (position == 1) { // languages tab
                    // An empty query restores the full language list through showLanguages.
                    if (Main2Activity.searchQuery.equals("")) {
                        // if search query is empty, show all languages
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        papersRecyclerView.setVisibility(View.GONE);
                        // Forcing languagesLoaded to 0 sends showLanguages to the branch that
                        // rebuilds languageNames and a fresh adapter from languagesJson.
                        languagesLoaded = 0;
                        showLanguages();
                    } else {
                        // search through language names
                        ArrayList<String> filteredList = new ArrayList<>();
                        // Checks the full languageNames, never the adapter's already-filtered
                        // copy, so a shorter query can widen the result again.
                        for (int i = 0; i < languageNames.size(); i++) {
                            String langname = languageNames.get(i).toLowerCase();
                            if (langname.contains(Main2Activity.searchQuery))
                                filteredList.add(languageNames.get(i));
                        }
                        if (filteredList.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            papersRecyclerView.setVisibility(View.GONE);
                            // Replaces only LanguageAdapter.names, its own copy; languageNames
                            // stays complete for the next query.
                            languageAdapter.names.clear();
                            languageAdapter.names.addAll(filteredList);
                            languageAdapter.notifyDataSetChanged();
                        } else {
                            emptyView.setText(getResources().getString(R.string.no_results));
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            papersRecyclerView.setVisibility(View.GONE);
                        }
                    }
                } else if (position == 2) { // categories tab
                    // Same rules as the languages branch, using categoryNames and categoryAdapter.
                    if (Main2Activity.searchQuery.equals("")) {
                        // if search query is empty, show all categories
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        papersRecyclerView.setVisibility(View.GONE);
                        // Forces showCategories down its rebuild branch so a previous filter is
                        // cleared.
                        categoriesLoaded = 0;
                        showCategories();
                    } else {
                        // search through category names
                        ArrayList<String> filteredList = new ArrayList<>();
                        // Lowercased category names are matched against the query as stored; for
                        // example "spo" matches "Sports".
                        for (int i = 0; i < categoryNames.size(); i++) {
                            String catname = categoryNames.get(i).toLowerCase();
                            if (catname.contains(Main2Activity.searchQuery))
                                filteredList.add(categoryNames.get(i));
                        }
                        if (filteredList.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            papersRecyclerView.setVisibility(View.GONE);
                            // categoryAdapter must exist, which showCategories ensures on this
                            // tab's earlier display.
                            categoryAdapter.names.clear();
                            categoryAdapter.names.addAll(filteredList);
                            categoryAdapter.notifyDataSetChanged();
                        } else {
                            emptyView.setText(getResources().getString(R.string.no_results));
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            papersRecyclerView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    /**
     * When leastVersion is above 2, shows the update banner and an update dialog. For
     * least_version 3 both appear; for 2 or below nothing happens. Each banner tap calls this
     * method again and opens another dialog.
     */
    private void showUpdateNotice() {
        // the remote least_version above 2 asks the user to update
        if (2 < leastVersion) {
            updateView.setVisibility(View.VISIBLE);
            // The listener re-enters this method, so the dialog can be reopened after it has been
            // dismissed.
            updateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showUpdateNotice();
                }
            });
            // The dialog is skipped when getActivity() reports isFinishing().
            if (!Objects.requireNonNull(getActivity()).isFinishing())
                new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.update_header))
                        .setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
                            // Opens the store page through an ACTION_VIEW intent with a market
                            // URI. AlertDialog closes after the button handler runs, and the
                            // dialog has no other button and cannot be cancelled.
                            public void onClick(DialogInterface dialog, int which) {
                                // Any exception from startActivity(intent) is swallowed, so a failed launch
                                // leaves the user on this screen without a message.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.example.newsreader"));
                                try {
                                    startActivity(intent);
                                } catch (Exception ignored) {
                                }
                            }
                        }).setCancelable(false).show();
        }
    }

    /**
     * Returns true when a new favourite was stored, and false when addFavouriteIfAbsent reports it
     * already exists. The new id is one above the highest stored id, so it stays free after a
     * delete.
     */
    private boolean addFavourite(String name, String url, String type) {
        int totalFavourites = favouriteDb.getCount();
        // With no stored rows there is nothing to clash with, so the row is added directly without
        // the duplicate check.
        if (totalFavourites == 0) {
            // getHighestId() + 1 gives the new id; for a highest id of 7, the new favourite gets
            // 8.
            favouriteDb.addFavourite(new Favourite(favouriteDb.getHighestId() + 1, name, url, type));
            return true;
        } else {
            // addFavouriteIfAbsent decides the duplicate test and returns whether it stored the
            // new favourite.
            if (favouriteDb.addFavouriteIfAbsent(new Favourite(favouriteDb.getHighestId() + 1, name, url, type))) {
                return true;
            } else {
                // screen_size defaults to 0, so with no stored value the showTopToast variant is
                // used; a stored value of 4 or more selects showLowerTopToast.
                if (preferences.getLong("screen_size", 0) < 4)
                    ToastHelper.showTopToast(Objects.requireNonNull(getActivity()), getResources().getString(R.string.already_fav));
                else
                    ToastHelper.showLowerTopToast(Objects.requireNonNull(getActivity()), getResources().getString(R.string.already_fav));
                return false;
            }
        }
    }

    /**
     * Reads every favourite from the database on each call and rebuilds the four parallel lists
     * and a new FavouriteAdapter; with no rows it shows the "no favourite" message in place of the
     * list.
     */
    final void showFavourites() {
        contentMode = 0;
        emptyView.setVisibility(View.GONE);
        papersRecyclerView.setVisibility(View.GONE);
        // getCount() of 0 hides recyclerView, so a previous favourites adapter is not left on
        // screen after the last one is deleted.
        if (favouriteDb.getCount() == 0) {
            emptyView.setText(getResources().getString(R.string.no_favourite));
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Cleared first so the lists mirror the database exactly, after a delete or an add
            // from another tab.
            favouriteIds.clear();
            favouriteNames.clear();
            favouriteUrls.clear();
            favouriteTypes.clear();
            // Each Favourite supplies id, name, link and type; the id is stored as text because
            // the delete handler passes it as a SQL argument string.
            List<Favourite> list = favouriteDb.getFavourites();
            for (int i = 0; i < list.size(); i++) {
                favouriteIds.add(String.valueOf(list.get(i).id));
                favouriteNames.add(list.get(i).name);
                favouriteUrls.add(list.get(i).link);
                favouriteTypes.add(list.get(i).type);
            }
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            // The adapter copies the lists, so a later search can narrow its view while these
            // lists stay complete for the next query.
            favouriteAdapter = new FavouriteAdapter(favouriteIds, favouriteNames, favouriteUrls, favouriteTypes);
            recyclerView.setAdapter(favouriteAdapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inner, non-static adapter: it reads the fragment's preferences, resources and interstitial
     * fields, and its click handler writes the fragment's selection fields before calling
     * showPapers.
     */
    public final class LanguageAdapter extends RecyclerView.Adapter {

        final ArrayList<String> names;

        LanguageAdapter(ArrayList<String> names) {
            // Copied so searchReceiver can clear and refill names without changing the fragment's
            // languageNames.
            this.names = new ArrayList<>(names);
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.card_language, parent, false);
            return new LanguageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final LanguageViewHolder holder = (LanguageViewHolder) viewHolder;
            // light_mode defaults to true and forced_mode to false, so with neither stored the
            // 17-colour palette is used; otherwise each card gets color1_dark.
            if (preferences.getBoolean("light_mode", true) && !preferences.getBoolean("forced_mode", false)) {
                // The palette repeats every 17 cards; position 20 gives 20 % 17 = 3 and so color4.
                switch (position % 17) {
                    case 0:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color1));
                        break;
                    case 1:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color2));
                        break;
                    case 2:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color3));
                        break;
                    case 3:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color4));
                        break;
                    case 4:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color5));
                        break;
                    case 5:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color6));
                        break;
                    case 6:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color7));
                        break;
                    case 7:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color8));
                        break;
                    case 8:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color9));
                        break;
                    case 9:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color10));
                        break;
                    case 10:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color11));
                        break;
                    case 11:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color12));
                        break;
                    case 12:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color13));
                        break;
                    case 13:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color14));
                        break;
                    case 14:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color15));
                        break;
                    case 15:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color16));
                        break;
                    case 16:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color17));
                        break;
                }
            } else
                holder.card.setCardBackgroundColor(getResources().getColor(R.color.color1_dark));
            holder.title.setText(names.get(position));
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // tabIndex is static, so the last tapped card's tab is visible to every
                    // instance; papersSource 0 tells showPapers to read the language map.
                    tabIndex = 1;
                    papersSource = 0;
                    // getAdapterPosition() is read at click time, so the name matches the card as
                    // currently bound, including in a filtered list.
                    selectedLanguage = names.get(holder.getAdapterPosition());
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Objects.requireNonNull(getActivity()));
                    Bundle params = new Bundle();
                    params.putString("language_opened", selectedLanguage);
                    firebaseAnalytics.logEvent("TABFRAG", params);
                    // The paper list replaces the language list inside this same tab.
                    showPapers();
                    // Main2Activity.searchActive is a static; it is cleared here and
                    // "CLEAR_SEARCH_BROADCAST" is sent so the open search is ended once papers are
                    // shown.
                    if (Main2Activity.searchActive) {
                        Main2Activity.searchActive = false;
                        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity()))
                                .sendBroadcast(new Intent("CLEAR_SEARCH_BROADCAST"));
                    }
                }
            });
        }

        /**
         * Holds the title text and card of one card_language item, found once when the holder is
         * created.
         */
        final class LanguageViewHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final CardView card;

            LanguageViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tvLanguageName);
                card = itemView.findViewById(R.id.cardLanguage);
            }
        }
    }

    /**
     * Same behaviour as LanguageAdapter for categories: it copies its names, reuses the
     * card_language layout and view ids, and on click sets papersSource to 1 and selectedCategory
     * before showPapers.
     */
    public final class CategoryAdapter extends RecyclerView.Adapter {

        final ArrayList<String> names;

        CategoryAdapter(ArrayList<String> names) {
            // Copied so the search filter edits only this adapter's list.
            this.names = new ArrayList<>(names);
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.card_language, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
            if (preferences.getBoolean("light_mode", true) && !preferences.getBoolean("forced_mode", false)) {
                // Same 17-step cycle with a different order; position 0 gives color10 and position
                // 17 gives color10 again.
                switch (position % 17) {
                    case 0:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color10));
                        break;
                    case 1:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color4));
                        break;
                    case 2:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color12));
                        break;
                    case 3:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color2));
                        break;
                    case 4:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color16));
                        break;
                    case 5:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color3));
                        break;
                    case 6:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color7));
                        break;
                    case 7:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color1));
                        break;
                    case 8:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color9));
                        break;
                    case 9:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color8));
                        break;
                    case 10:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color17));
                        break;
                    case 11:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color6));
                        break;
                    case 12:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color13));
                        break;
                    case 13:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color5));
                        break;
                    case 14:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color15));
                        break;
                    case 15:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color14));
                        break;
                    case 16:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color11));
                        break;
                }
            } else
                holder.card.setCardBackgroundColor(getResources().getColor(R.color.color1_dark));
            holder.title.setText(names.get(position));
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tabIndex = 2;
                    papersSource = 1;
                    // The name read here becomes the key showPapers looks up in
                    // papersCategoryJson.
                    selectedCategory = names.get(holder.getAdapterPosition());
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Objects.requireNonNull(getActivity()));
                    Bundle params = new Bundle();
                    params.putString("category_opened", selectedCategory);
                    firebaseAnalytics.logEvent("TABFRAG", params);
                    // showPapers runs before the search is cleared, so the list shown is the full
                    // one for the chosen category.
                    showPapers();
                    if (Main2Activity.searchActive) {
                        Main2Activity.searchActive = false;
                        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity()))
                                .sendBroadcast(new Intent("CLEAR_SEARCH_BROADCAST"));
                    }
                }
            });
        }

        final class CategoryViewHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final CardView card;

            CategoryViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tvLanguageName);
                card = itemView.findViewById(R.id.cardLanguage);
            }
        }
    }

    /**
     * Shows stored favourites from four copied parallel lists. Tapping a card opens WebPage, after
     * an interstitial if one is loaded, and the delete button removes the row after confirmation.
     */
    public final class FavouriteAdapter extends RecyclerView.Adapter {

        /**
         * Held as text ids taken from the database; the delete handler passes the id at the card's
         * index as the favID argument.
         */
        final ArrayList<String> favouriteIds;
        final ArrayList<String> names;
        final ArrayList<String> urls;
        private final ArrayList<String> types;

        FavouriteAdapter(ArrayList<String> favouriteIds, ArrayList<String> names, ArrayList<String> urls, ArrayList<String> types) {
            // Each list is copied so searchReceiver can clear and refill them without touching the
            // fragment's lists.
            this.favouriteIds = new ArrayList<>(favouriteIds);
            this.names = new ArrayList<>(names);
            this.urls = new ArrayList<>(urls);
            this.types = new ArrayList<>(types);
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.card_show_favourite, parent, false);
            return new FavouriteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final FavouriteViewHolder holder = (FavouriteViewHolder) viewHolder;
            if (preferences.getBoolean("light_mode", true) && !preferences.getBoolean("forced_mode", false)) {
                // Favourites use their own 17-colour order; position 0 gives color3 and position 7
                // gives color1.
                switch (position % 17) {
                    case 0:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color3));
                        break;
                    case 1:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color8));
                        break;
                    case 2:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color12));
                        break;
                    case 3:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color13));
                        break;
                    case 4:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color16));
                        break;
                    case 5:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color10));
                        break;
                    case 6:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color14));
                        break;
                    case 7:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color1));
                        break;
                    case 8:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color11));
                        break;
                    case 9:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color4));
                        break;
                    case 10:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color17));
                        break;
                    case 11:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color6));
                        break;
                    case 12:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color2));
                        break;
                    case 13:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color5));
                        break;
                    case 14:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color15));
                        break;
                    case 15:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color7));
                        break;
                    case 16:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color9));
                        break;
                }
            } else
                holder.card.setCardBackgroundColor(getResources().getColor(R.color.color1_dark));
            holder.title.setText(names.get(position));
            // The type is shown in brackets; a favourite saved with type "English" shows
            // "(English)".
            holder.typeText.setText("(" + types.get(position) + ")");
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The analytics event logs the favourite's name under "fav_opened".
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Objects.requireNonNull(getActivity()));
                    Bundle params = new Bundle();
                    params.putString("fav_opened", names.get(holder.getAdapterPosition()));
                    firebaseAnalytics.logEvent("TABFRAG", params);
                    // With a loaded ad, WebPage opens only after the ad is dismissed or reports an
                    // error; otherwise it opens at once. All three paths send the same extras with
                    // type "favourite".
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // The position is read when the ad closes, so the extras match the
                                // card bound at that moment.
                                Intent intent = new Intent(getActivity(), WebPage.class);
                                intent.putExtra("name", names.get(holder.getAdapterPosition()));
                                intent.putExtra("url", urls.get(holder.getAdapterPosition()));
                                intent.putExtra("type", "favourite");
                                startActivity(intent);
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                Intent intent = new Intent(getActivity(), WebPage.class);
                                intent.putExtra("name", names.get(holder.getAdapterPosition()));
                                intent.putExtra("url", urls.get(holder.getAdapterPosition()));
                                intent.putExtra("type", "favourite");
                                startActivity(intent);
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
                    } else {
                        // Same extras as the ad paths, so WebPage receives the same data whether
                        // or not an ad appeared.
                        Intent intent = new Intent(getActivity(), WebPage.class);
                        intent.putExtra("name", names.get(holder.getAdapterPosition()));
                        intent.putExtra("url", urls.get(holder.getAdapterPosition()));
                        intent.putExtra("type", "favourite");
                        startActivity(intent);
                    }
                }
            });
            // Asks for confirmation in a cancelable dialog whose "no" button does nothing; "yes"
            // deletes the favourite's row and reloads the list.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The dialog is not shown while the activity is finishing.
                    if (!Objects.requireNonNull(getActivity()).isFinishing())
                        new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                                .setTitle(getResources().getString(R.string.delete_header))
                                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Objects.requireNonNull(getActivity()));
                                        Bundle params = new Bundle();
                                        params.putString("fav_delete", names.get(holder.getAdapterPosition()));
                                        firebaseAnalytics.logEvent("TABFRAG", params);
                                        // The id is taken from this adapter's list, which is
                                        // aligned with names, so a filtered list still deletes the
                                        // card that was tapped.
                                        String favouriteId = favouriteIds.get(holder.getAdapterPosition());
                                        SQLiteDatabase writableDatabase = favouriteDb.getWritableDatabase();
                                        // Deletes from table "favourites" every row whose favID
                                        // equals the id string; the argument array keeps the id
                                        // out of the SQL text.
                                        writableDatabase.delete("favourites", "favID = ?", new String[]{favouriteId});
                                        writableDatabase.close();
                                        // Rebuilds from the database, which also drops any search
                                        // filter that was applied to this adapter.
                                        showFavourites();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.no), null).setCancelable(true).show();
                }
            });
        }

        /**
         * Binds the title, type label, card and delete icon of one card_show_favourite item.
         */
        final class FavouriteViewHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView typeText;
            final CardView card;
            final ImageView deleteButton;

            FavouriteViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tvFavourite);
                typeText = itemView.findViewById(R.id.tvFavouriteType);
                card = itemView.findViewById(R.id.cardFavourite);
                deleteButton = itemView.findViewById(R.id.btDelete);
            }
        }
    }

    /**
     * Lists the papers for one language or category. Tapping a card opens WebPage, after an
     * interstitial if one is loaded, and its star button stores the paper as a favourite.
     */
    public final class PaperAdapter extends RecyclerView.Adapter {

        final ArrayList<String> names;
        final ArrayList<String> links;
        /**
         * The selected language or category name; it is sent to WebPage as "type" and saved as the
         * favourite's type.
         */
        final String type;

        PaperAdapter(ArrayList<String> names, ArrayList<String> links, String type) {
            // Copies let searchReceiver replace names and links here while paperNames and
            // paperLinks keep the full selection.
            this.names = new ArrayList<>(names);
            this.links = new ArrayList<>(links);
            this.type = type;
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.card_papers, parent, false);
            return new PaperViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final PaperViewHolder holder = (PaperViewHolder) viewHolder;
            if (preferences.getBoolean("light_mode", true) && !preferences.getBoolean("forced_mode", false)) {
                // Papers use their own order, in which cases 3 and 6 both give color4; position 23
                // gives 23 % 17 = 6 and so color4.
                switch (position % 17) {
                    case 0:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color10));
                        break;
                    case 1:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color2));
                        break;
                    case 2:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color3));
                        break;
                    case 3:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color4));
                        break;
                    case 4:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color5));
                        break;
                    case 5:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color6));
                        break;
                    case 6:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color4));
                        break;
                    case 7:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color7));
                        break;
                    case 8:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color8));
                        break;
                    case 9:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color1));
                        break;
                    case 10:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color11));
                        break;
                    case 11:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color12));
                        break;
                    case 12:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color13));
                        break;
                    case 13:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color14));
                        break;
                    case 14:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color15));
                        break;
                    case 15:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color16));
                        break;
                    case 16:
                        holder.card.setCardBackgroundColor(getResources().getColor(R.color.color17));
                        break;
                }
            } else
                holder.card.setCardBackgroundColor(getResources().getColor(R.color.color1_dark));
            holder.title.setText(names.get(position));
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Objects.requireNonNull(getActivity()));
                    Bundle params = new Bundle();
                    // This event logs the paper's link under "paper_opened", whereas the favourite
                    // adapter logs the name.
                    params.putString("paper_opened", links.get(holder.getAdapterPosition()));
                    firebaseAnalytics.logEvent("TABFRAG", params);
                    // The ad rules match the favourite adapter: WebPage opens after dismissal or
                    // error when an ad was loaded, otherwise immediately.
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                Intent intent = new Intent(getActivity(), WebPage.class);
                                intent.putExtra("name", names.get(holder.getAdapterPosition()));
                                intent.putExtra("url", links.get(holder.getAdapterPosition()));
                                // Passes this adapter's type rather than "favourite", so WebPage
                                // receives the language or category the paper was found under.
                                intent.putExtra("type", type);
                                startActivity(intent);
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                Intent intent = new Intent(getActivity(), WebPage.class);
                                intent.putExtra("name", names.get(holder.getAdapterPosition()));
                                intent.putExtra("url", links.get(holder.getAdapterPosition()));
                                intent.putExtra("type", type);
                                startActivity(intent);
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
                    } else {
                        Intent intent = new Intent(getActivity(), WebPage.class);
                        intent.putExtra("name", names.get(holder.getAdapterPosition()));
                        intent.putExtra("url", links.get(holder.getAdapterPosition()));
                        intent.putExtra("type", type);
                        startActivity(intent);
                    }
                }
            });
            holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // With type "favourite" nothing is stored; only the "already favourite" toast
                    // is shown, sized by screen_size as in addFavourite.
                    if (type.equals("favourite")) {
                        if (preferences.getLong("screen_size", 0) < 4)
                            ToastHelper.showTopToast(Objects.requireNonNull(getActivity()), getResources().getString(R.string.already_fav));
                        else
                            ToastHelper.showLowerTopToast(Objects.requireNonNull(getActivity()), getResources().getString(R.string.already_fav));
                        return;
                    }
                    // addFavourite shows its own toast and returns false for a duplicate, so only
                    // a stored favourite is logged and confirmed here.
                    if (addFavourite(names.get(holder.getAdapterPosition()), links.get(holder.getAdapterPosition()), type)) {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Objects.requireNonNull(getActivity()));
                        Bundle params = new Bundle();
                        params.putString("fav_added", links.get(holder.getAdapterPosition()));
                        firebaseAnalytics.logEvent("TABFRAG", params);
                        // Same screen_size rule as the duplicate toast: below 4, including when
                        // nothing is stored, uses showTopToast.
                        if (preferences.getLong("screen_size", 0) < 4)
                            ToastHelper.showTopToast(getActivity(), getResources().getString(R.string.add_fav));
                        else
                            ToastHelper.showLowerTopToast(getActivity(), getResources().getString(R.string.add_fav));
                    }
                }
            });
        }

        /**
         * Binds the title, card and add-to-favourites button of one card_papers item; the title id
         * is the same tvLanguageName id used by the language cards.
         */
        final class PaperViewHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final CardView card;
            final ImageView favouriteButton;

            PaperViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tvLanguageName);
                card = itemView.findViewById(R.id.cardPapers);
                favouriteButton = itemView.findViewById(R.id.btAddFavourite);
            }
        }
    }
}
