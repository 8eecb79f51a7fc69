/*
 * Robolectric tests drive Main2Activity's three ViewPager pages (favourites at 0, languages at 1,
 * categories at 2) through real clicks, then check the lists, started intents, toasts, dialogs and
 * stored rows. The helpers find a page's root view by fragment index, read card titles from a
 * RecyclerView's laid-out children, and tap a child view and then idle through Host. Favourites
 * are seeded straight into FavouritesDatabase, and remote values are committed to the
 * firebase_remote_config preferences or served from a JSON file named by the remote_config_url
 * system property. All of these are set up before launch() so they are in place when the activity
 * starts. The static Main2Activity.viewPager and searchView switch pages and type queries, and
 * clearSetting removes the property after every test.
 */
package com.melnenex.newspapers.tabs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnenex.newspapers.Host;
import com.melnenex.newspapers.R;
import com.melnenex.newspapers.activity.Main2Activity;
import com.melnenex.newspapers.activity.WebPage;
import com.melnenex.newspapers.favourites.Favourite;
import com.melnenex.newspapers.favourites.FavouritesDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabs, their lists, favourites and search. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Set by launch(). page, list and nextStarted all read it, so each test must launch before
     * using them.
     */
    private Main2Activity main;

    @After
    public void clearSetting() {
        // Cleared after every test so that only the fetch test points the app at a remote config
        // file.
        System.clearProperty("remote_config_url");
    }

    private Main2Activity launch() {
        main = Host.launch().get();
        return main;
    }

    /**
     * Indexes getFragments() by page position, which assumes the fragment manager lists the pages
     * in ViewPager order.
     */
    private View page(int position) {
        return main.getSupportFragmentManager().getFragments().get(position).getView();
    }

    private RecyclerView list(int position, int id) {
        return page(position).findViewById(id);
    }

    /**
     * Reads only attached children, so its size counts laid-out rows, not adapter items. Every row
     * must hold a TextView with titleId.
     */
    private static List<String> titles(RecyclerView list, int titleId) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    /**
     * The index is a child position among laid-out rows. Host.idle() runs after the click so its
     * follow-up work is done before the next assertion.
     */
    private static void tap(RecyclerView list, int index, int id) {
        list.getChildAt(index).findViewById(id).performClick();
        Host.idle();
    }

    private Intent nextStarted() {
        // Robolectric removes the intent it returns, so each call sees the next recorded start.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    private static void store(Favourite... favourites) {
        // Writes through the database so the favourites exist before the activity is launched and
        // reads them.
        FavouritesDatabase db = new FavouritesDatabase(Host.app());
        for (Favourite favourite : favourites) {
            db.addFavourite(favourite);
        }
    }

    @Test
    public void languagesTabShowsPapersOfTheTappedLanguageAndOpensOne() {
        launch();
        // With no stored favourites the activity opens on languages (1). The favourites tests,
        // which seed rows, start on 0.
        assertEquals(1, Main2Activity.viewPager.getCurrentItem());
        RecyclerView languages = list(1, R.id.recyclerView);
        assertEquals(Arrays.asList("English", "Hindi", "French", "Spanish"), titles(languages, R.id.tvLanguageName));

        // Row 1 is Hindi in the order just asserted. Its papers open in rvPapers on the same page.
        tap(languages, 1, R.id.cardLanguage);
        RecyclerView papers = list(1, R.id.rvPapers);
        assertEquals(View.VISIBLE, papers.getVisibility());
        assertEquals("Dainik Jagran", titles(papers, R.id.tvLanguageName).get(0));
        assertEquals(4, papers.getChildCount());

        // Paper row 1 of Hindi. The WebPage intent carries its name and url, and the language as
        // type.
        tap(papers, 1, R.id.cardPapers);
        Intent open = nextStarted();
        assertEquals(WebPage.class.getName(), open.getComponent().getClassName());
        assertEquals("Amar Ujala", open.getStringExtra("name"));
        assertEquals("https://www.amarujala.com", open.getStringExtra("url"));
        assertEquals("Hindi", open.getStringExtra("type"));
    }

    @Test
    public void categoriesTabShowsPapersOfTheTappedCategory() {
        launch();
        Main2Activity.viewPager.setCurrentItem(2);
        // Idling lets the pager attach the categories page before its views are read.
        Host.idle();
        RecyclerView categories = list(2, R.id.recyclerView);
        assertEquals(Arrays.asList("Business", "Sports", "Technology"), titles(categories, R.id.tvLanguageName));
        // Row 1 is Sports.
        tap(categories, 1, R.id.cardLanguage);
        assertEquals(Arrays.asList("ESPN", "Marca", "La Gazzetta dello Sport", "Sportstar"),
                titles(list(2, R.id.rvPapers), R.id.tvLanguageName));
    }

    @Test
    public void paperCardButtonStoresAFavouriteOnceWithIdAboveTheHighestAfterADelete() {
        // The favourites tab lists newest first, so Le Monde is row 0 and Wired (id 1) is row 1.
        store(new Favourite(1, "Wired", "https://www.wired.com", "Technology"),
                new Favourite(2, "Le Monde", "https://www.lemonde.fr", "French"));
        launch();
        // Deletes Wired, so the only id left is 2 while the count is 1.
        tap(list(0, R.id.recyclerView), 1, R.id.btDelete);
        yes();
        Main2Activity.viewPager.setCurrentItem(1);
        Host.idle();
        tap(list(1, R.id.recyclerView), 0, R.id.cardLanguage);
        RecyclerView papers = list(1, R.id.rvPapers);
        // English is language row 0 and paper row 2 is The Times of India. Its id must be 3, one
        // above the highest remaining id; count + 1 would give 2 and clash with Le Monde.
        tap(papers, 2, R.id.btAddFavourite);
        assertEquals(main.getString(R.string.add_fav), ShadowToast.getTextOfLatestToast());
        // The same paper again is rejected with already_fav, so only two rows remain.
        tap(papers, 2, R.id.btAddFavourite);
        assertEquals(main.getString(R.string.already_fav), ShadowToast.getTextOfLatestToast());

        // getFavourites lists newest first, so the new row is at index 0.
        List<Favourite> stored = new FavouritesDatabase(main).getFavourites();
        assertEquals(2, stored.size());
        assertEquals(3, stored.get(0).id);
        assertEquals("The Times of India", stored.get(0).name);
        assertEquals("https://timesofindia.indiatimes.com", stored.get(0).link);
        assertEquals("English", stored.get(0).type);
        Main2Activity.viewPager.setCurrentItem(0);
        Host.idle();
        assertEquals(Arrays.asList("The Times of India", "Le Monde"), titles(list(0, R.id.recyclerView), R.id.tvFavourite));
    }

    @Test
    public void duplicateMeansSameNameAndType() {
        FavouritesDatabase db = new FavouritesDatabase(Host.app());
        // Returns true only when it stores. A duplicate is judged by name and type together; a
        // different link or id doesn't make a row new.
        assertTrue(db.addFavouriteIfAbsent(new Favourite(1, "Marca", "https://www.marca.com", "Sports")));
        assertFalse(db.addFavouriteIfAbsent(new Favourite(2, "Marca", "https://other.example", "Sports")));
        assertTrue(db.addFavouriteIfAbsent(new Favourite(2, "Marca", "https://www.marca.com", "Spanish")));
        assertEquals(2, db.getCount());
    }

    @Test
    public void favouritesTabListsNewestFirstOpensAndDeletes() {
        store(new Favourite(1, "Wired", "https://www.wired.com", "Technology"),
                new Favourite(2, "Le Monde", "https://www.lemonde.fr", "French"));
        launch();
        assertEquals(0, Main2Activity.viewPager.getCurrentItem());
        RecyclerView favourites = list(0, R.id.recyclerView);
        // Stored as ids 1 and 2 but shown newest first, and the type line wraps the type in
        // parentheses.
        assertEquals(Arrays.asList("Le Monde", "Wired"), titles(favourites, R.id.tvFavourite));
        assertEquals(Arrays.asList("(French)", "(Technology)"), titles(favourites, R.id.tvFavouriteType));

        tap(favourites, 1, R.id.cardFavourite);
        Intent open = nextStarted();
        assertEquals("https://www.wired.com", open.getStringExtra("url"));
        // Opening from favourites passes the fixed type "favourite", not the paper's own type.
        assertEquals("favourite", open.getStringExtra("type"));

        // Every delete waits for the dialog's confirmation. The same RecyclerView is read again,
        // so the list updates in place.
        tap(favourites, 0, R.id.btDelete);
        yes();
        assertEquals(Arrays.asList("Wired"), titles(favourites, R.id.tvFavourite));
        tap(favourites, 0, R.id.btDelete);
        yes();
        // Once the last row is gone, tvView shows no_favourite and the table is empty.
        TextView empty = page(0).findViewById(R.id.tvView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.no_favourite), empty.getText().toString());
        assertEquals(0, new FavouritesDatabase(main).getCount());
    }

    private static void type(String query) {
        // Submit is false, so only the query-text change fires, as when typing.
        Main2Activity.searchView.setQuery(query, false);
        Host.idle();
    }

    @Test
    public void searchFiltersTheLanguagesAndAnEmptyQueryRestoresThem() {
        launch();
        View searchButton = Main2Activity.searchView.findViewById(androidx.appcompat.R.id.search_button);
        searchButton.performClick();
        Host.idle();
        // Expanding search hides the title tvTitle.
        assertEquals(View.GONE, main.findViewById(R.id.tvTitle).getVisibility());
        RecyclerView languages = list(1, R.id.recyclerView);
        type("span");
        assertEquals(Arrays.asList("Spanish"), titles(languages, R.id.tvLanguageName));
        // Matching is a case-insensitive substring test on the name: "sh" finds English and
        // Spanish, and "hin" finds only Hindi.
        type("sh");
        assertEquals(Arrays.asList("English", "Spanish"), titles(languages, R.id.tvLanguageName));
        type("hin");
        assertEquals(Arrays.asList("Hindi"), titles(languages, R.id.tvLanguageName));
        // When nothing matches, tvView shows no_results.
        type("zzz");
        TextView empty = page(1).findViewById(R.id.tvView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.no_results), empty.getText().toString());
        // An empty query brings back all four languages.
        type("");
        assertEquals(4, titles(languages, R.id.tvLanguageName).size());

        ShadowLog.clear();
        // Submitting logs an event. The FirebaseAnalytics stub writes events to the log under that
        // tag, so ShadowLog can see SEARCH.
        Main2Activity.searchView.setQuery("french", true);
        Host.idle();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("SEARCH"));
        // The first close click only clears the submitted "french". The second, on an empty query,
        // closes search and shows tvTitle again.
        Main2Activity.searchView.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        Main2Activity.searchView.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        Host.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvTitle).getVisibility());
    }

    @Test
    public void openingALanguageWhileSearchingClearsTheSearch() {
        launch();
        Main2Activity.searchView.findViewById(androidx.appcompat.R.id.search_button).performClick();
        type("eng");
        // Opening English while the list is filtered to "eng" empties the query, collapses search
        // and shows the full English paper list.
        tap(list(1, R.id.recyclerView), 0, R.id.cardLanguage);
        assertEquals("", Main2Activity.searchView.getQuery().toString());
        assertTrue(Main2Activity.searchView.isIconified());
        assertEquals(4, list(1, R.id.rvPapers).getChildCount());
    }

    @Test
    public void searchOnCategoriesShowsTheMatchingCategoryUnderItsOwnName() {
        launch();
        Main2Activity.viewPager.setCurrentItem(2);
        Host.idle();
        type("sport");
        RecyclerView categories = list(2, R.id.recyclerView);
        assertEquals(Arrays.asList("Sports"), titles(categories, R.id.tvLanguageName));
        // Filtered row 0 must open Sports, not Business, which is row 0 of the unfiltered list.
        tap(categories, 0, R.id.cardLanguage);
        assertEquals("ESPN", titles(list(2, R.id.rvPapers), R.id.tvLanguageName).get(0));
    }

    @Test
    public void searchOnFavouritesReachedFromAPapersListKeepsIdsAndLinksAndBackAsksToExit() {
        // Ids 1 to 3, so the favourites tab, newest first, shows Marca, El Mundo, ESPN.
        store(new Favourite(1, "ESPN", "https://www.espn.com", "Sports"),
                new Favourite(2, "El Mundo", "https://www.elmundo.es", "Spanish"),
                new Favourite(3, "Marca", "https://www.marca.com", "Sports"));
        launch();
        Main2Activity.viewPager.setCurrentItem(1);
        Host.idle();
        // Leaves a papers list open on the languages page, so the back press below happens with
        // that list open.
        tap(list(1, R.id.recyclerView), 0, R.id.cardLanguage);
        Main2Activity.viewPager.setCurrentItem(0);
        Host.idle();
        // A query typed while on the favourites page filters favourites.
        type("mundo");
        RecyclerView favourites = list(0, R.id.recyclerView);
        assertEquals(Arrays.asList("El Mundo"), titles(favourites, R.id.tvFavourite));
        tap(favourites, 0, R.id.cardFavourite);
        assertEquals("https://www.elmundo.es", nextStarted().getStringExtra("url"));
        // Row 0 of the filtered list is El Mundo (id 2), not Marca, which is row 0 unfiltered.
        // Only id 2 is deleted, and the other ids stay as stored.
        tap(favourites, 0, R.id.btDelete);
        yes();
        List<String> left = new ArrayList<>();
        for (Favourite favourite : new FavouritesDatabase(main).getFavourites()) {
            left.add(favourite.id + " " + favourite.name);
        }
        assertEquals(Arrays.asList("3 Marca", "1 ESPN"), left);
        // Back on the favourites page opens an exit dialog, even though a papers list is open on
        // another page.
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leastVersionAboveTwoShowsTheNoticeAndItsStoreDialog() {
        // least_version 3 shows viewUpdate on the languages page, and confirming its dialog starts
        // a market URI.
        remote().putString("least_version", "3").commit();
        launch();
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.viewUpdate).getVisibility());
        yes();
        assertEquals("market://details?id=com.example.newsreader", nextStarted().getDataString());
    }

    @Test
    public void unreadableRemoteValuesLeaveTheListsEmptyAndNoticesHidden() {
        // Empty and non-JSON values give lists with no items and keep both update notices hidden,
        // without failing the launch.
        remote().putString("languages", "").putString("categories", "none").putString("latest_version", "")
                .putString("least_version", "").commit();
        launch();
        assertEquals(0, list(1, R.id.recyclerView).getAdapter().getItemCount());
        assertEquals(0, list(2, R.id.recyclerView).getAdapter().getItemCount());
        assertEquals(View.GONE, page(1).findViewById(R.id.viewUpdate).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llUpdate).getVisibility());
    }

    @Test
    public void unreadablePapersValueLeavesThePapersListEmpty() {
        remote().putString("papers_language", "").commit();
        launch();
        // Opening the first language with an unreadable papers_language gives no paper rows.
        tap(list(1, R.id.recyclerView), 0, R.id.cardLanguage);
        assertEquals(0, list(1, R.id.rvPapers).getChildCount());
    }

    private static SharedPreferences.Editor remote() {
        // The remote values the app reads at start. Tests commit them before launch().
        return Host.app().getSharedPreferences("firebase_remote_config", 0).edit();
    }

    @Test
    public void fetchedValuesRebuildTheListsAndRunTheShowcaseOnce() throws Exception {
        File config = File.createTempFile("remote", ".json");
        config.deleteOnExit();
        // Each top-level value is itself a JSON string, so its inner quotes are escaped twice.
        // papers_category is an empty object.
        String json = "{\"languages\":\"{\\\"ur\\\":\\\"Urdu\\\",\\\"ta\\\":\\\"Tamil\\\"}\","
                + "\"papers_language\":\"{\\\"Urdu\\\":[{\\\"name\\\":\\\"Daily Jang\\\",\\\"link\\\":\\\"https://jang.com.pk\\\"}]}\","
                + "\"papers_category\":\"{}\",\"least_version\":\"2\",\"interstitial_ad\":\"id\"}";
        FileOutputStream out = new FileOutputStream(config);
        out.write(json.getBytes("UTF-8"));
        out.close();
        // The file URI is passed as remote_config_url.
        System.setProperty("remote_config_url", config.toURI().toString());
        launch();
        final RecyclerView languages = list(1, R.id.recyclerView);
        // The fetched languages arrive after launch, so the test waits for Urdu and Tamil instead
        // of asserting at once.
        Host.await(() -> titles(languages, R.id.tvLanguageName).equals(Arrays.asList("Urdu", "Tamil")));

        tap(languages, 0, R.id.cardLanguage);
        final SharedPreferences prefs = main.getSharedPreferences("sharedpref", 0);
        // first_time_fav being cleared is what makes the showcase run only once.
        Host.await(() -> !prefs.getBoolean("first_time_fav", true));
        assertEquals(Arrays.asList("Daily Jang"), titles(list(1, R.id.rvPapers), R.id.tvLanguageName));
        // Each showcase step is looked for only after the main looper has been advanced 300 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        dismissShowcase("Click the plus icon to add your own Newspaper to favourites", "NEXT");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // can_show_fav is set between the first and second steps.
        assertTrue(prefs.getBoolean("can_show_fav", false));
        dismissShowcase("Search for Newspaper with ease", "GOT IT");
    }

    private void dismissShowcase(String content, String dismiss) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The showcase is taken to be the last child added to the decor view.
        View item = decor.getChildAt(decor.getChildCount() - 1);
        List<View> texts = new ArrayList<>();
        item.findViewsWithText((ArrayList<View>) texts, content, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches contained text case-insensitively. Exactly one view may hold
        // the step text, and the first view matching the label is clicked.
        assertEquals(1, texts.size());
        ArrayList<View> buttons = new ArrayList<>();
        item.findViewsWithText(buttons, dismiss, View.FIND_VIEWS_WITH_TEXT);
        ((Button) buttons.get(0)).performClick();
        Host.idle();
    }

    @Test
    public void deviceIdIsTheMd5OfAndroidIdStoredOnce() throws Exception {
        ActivityController<Main2Activity> controller = Host.launch();
        SharedPreferences prefs = controller.get().getSharedPreferences("sharedpref", 0);
        byte[] digest = MessageDigest.getInstance("MD5").digest("9774d56d682e549c".getBytes("UTF-8"));
        // BigInteger(1, …) reads the digest as positive, and %032x pads with zeros. A digest
        // beginning with byte 0x0a therefore still gives 32 hex digits starting "0a".
        String md5 = String.format("%032x", new BigInteger(1, digest));
        assertEquals(md5, prefs.getString("unique_id", null));
        Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID, "another");
        // After ANDROID_ID changes, a pause and resume leave unique_id as first stored, so it is
        // not computed again.
        controller.pause().resume();
        assertEquals(md5, prefs.getString("unique_id", null));
    }
}
