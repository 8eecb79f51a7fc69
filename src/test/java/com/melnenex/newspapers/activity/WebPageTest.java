/*
 * Robolectric tests of WebPage, built directly with name, url and type extras. They cover link
 * loading and web settings, the first-visit tutorial, text size, images, favourites, the toolbar
 * and menu actions, back handling and toast placement. open resets process state and marks the
 * tutorial as seen; launch skips both, which is why the tutorial test uses it. Every build tells
 * the shadow WebView it can go back, so back presses are measured through getGoBackInvocations.
 * follow asks the page's WebViewClient whether it takes over a link.
 */
package com.melnenex.newspapers.activity;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.melnenex.newspapers.Host;
import com.melnenex.newspapers.R;
import com.melnenex.newspapers.favourites.Favourite;
import com.melnenex.newspapers.favourites.FavouritesDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WebPage opened as a paper card or a favourite opens it, then its buttons and back. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * A is the start page; B and C are pages followed from it.
     */
    private static final String A = "http://paper.in", B = A + "/story", C = A + "/sport";

    @Test
    public void loadsLinkWithJavaScriptZoomAndProgress() {
        WebPage p = open("www.paper.in", "English");
        WebSettings s = web(p).getSettings();
        assertEquals("http://www.paper.in", loaded(p));
        assertTrue(s.getJavaScriptEnabled() && s.getBuiltInZoomControls() && !s.getDisplayZoomControls());
        WebChromeClient chrome = shadowOf(web(p)).getWebChromeClient();
        // The chrome client is driven by hand: progress 40 shows the bar, and 100 hides it.
        chrome.onProgressChanged(web(p), 40);
        assertEquals(View.VISIBLE, p.findViewById(R.id.progress).getVisibility());
        chrome.onProgressChanged(web(p), 100);
        assertEquals(View.GONE, p.findViewById(R.id.progress).getVisibility());
        // true means the page loads B itself, as the next assert checks.
        assertTrue(follow(p, B));
        assertEquals(B, loaded(p));
    }

    @Test
    public void firstVisitOffersTutorialOnceAndYesRunsSixSteps() {
        Host.newProcess();
        // launch rather than open, so first_time_web stays unset and the offer appears.
        WebPage p = launch(A, "English");
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        StringBuilder steps = new StringBuilder();
        // Each pass waits out the delay, records the shown step's button text and clicks it. The
        // loop ends when no showcase view is left in the decor.
        for (Button next; (next = showcaseButton(p)) != null; next.performClick()) {
            steps.append(next.getText()).append(',');
        }
        // The labels must come in this exact order, with GOT IT on the fourth and sixth steps.
        assertEquals("NEXT,NEXT,NEXT,GOT IT,NEXT,GOT IT,", steps.toString());
        // A second launch shows no new dialog, so the offer is made only once.
        launch(A, "English");
        assertSame(offer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void textSizeStepsTenPointsWithToast() {
        WebPage p = open(A, "English");
        tap(p, R.id.btFontLarge);
        // Zoom starts at 100: one Large gives 110, and two Small then give 90.
        assertEquals(110, web(p).getSettings().getTextZoom());
        assertEquals("Text size 110%.", ShadowToast.getTextOfLatestToast());
        tap(p, R.id.btFontSmall);
        tap(p, R.id.btFontSmall);
        assertEquals(90, web(p).getSettings().getTextZoom());
        assertEquals("Text size 90%.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagesToggleIsStoredShownAndReloadsThePage() {
        WebPage p = open(A, "English");
        follow(p, B);
        web(p).loadUrl("about:blank"); // the shadow keeps only the last load: this shows the reload
        tap(p, R.id.btNoImage);
        assertImages(p, false);
        assertEquals("Images hidden.", ShadowToast.getTextOfLatestToast());
        // The reload targets the page shown, B, not the start link A.
        assertEquals(B, loaded(p));
        tap(p, R.id.btNoImage1);
        assertImages(p, true);
        assertEquals("Images shown.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsFavouriteOnceElseAlreadyToast() {
        WebPage p = open(A, "English");
        tap(p, R.id.btAddFavourite);
        assertEquals("Added to favourites.", ShadowToast.getTextOfLatestToast());
        tap(p, R.id.btAddFavourite);
        assertEquals("Already in favourites.", ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes sure the next text comes from the favourite-type page.
        ShadowToast.reset();
        // A page opened with type favourite still finds A stored and adds nothing.
        tap(open(A, "favourite"), R.id.btAddFavourite);
        assertEquals("Already in favourites.", ShadowToast.getTextOfLatestToast());
        List<Favourite> stored = new FavouritesDatabase(p).getFavourites();
        assertEquals(1, stored.size());
        Favourite f = stored.get(0);
        // One row holds name Paper, link A and type English, from the first add.
        assertEquals("Paper " + A + " English", f.name + " " + f.link + " " + f.type);
    }

    @Test
    public void homeRefreshAndMenuUseTheCurrentLink() {
        WebPage p = open(A, "English");
        follow(p, B);
        follow(p, C);
        // loadUrl alone leaves the shadow's history empty, so A, B and C are pushed by hand.
        for (String page : new String[]{A, B, C}) {
            shadowOf(web(p)).pushEntryToHistory(page); // the history a device keeps
        }
        // One back from C makes B current, and refresh, copy, share and open must then all use B.
        back(p);
        // A blank load, so the refresh shows up as a fresh load of B.
        web(p).loadUrl("about:blank");
        tap(p, R.id.btRefresh);
        assertEquals(B, loaded(p));
        // The dots button opens the menu before each menu row is tapped.
        tap(p, R.id.btDots);
        tap(p, R.id.tvCopy);
        ClipboardManager clipboard = p.getSystemService(ClipboardManager.class);
        assertEquals(B, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(p, R.id.btDots);
        tap(p, R.id.tvShare);
        Intent share = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Read this newspaper: " + B + "\n\nShared from Newspapers app.",
                share.getStringExtra(Intent.EXTRA_TEXT));
        tap(p, R.id.btDots);
        tap(p, R.id.tvOpen);
        Intent view = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(B), view.getData());
        tap(p, R.id.btHome);
        assertEquals(Main2Activity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesMenuThenStepsBackThenLeaves() {
        WebPage p = open(A, "English");
        follow(p, B);
        follow(p, C);
        tap(p, R.id.btDots);
        // After 200 ms with the menu open, back must close the menu and its viewClose overlay
        // without calling goBack.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        back(p);
        assertEquals(View.GONE, p.findViewById(R.id.relativeMenu).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.viewClose).getVisibility());
        assertBack(p, 0, false);
        tap(p, R.id.btDots);
        // viewClose1 closes the menu by tap, so the next back reaches goBack.
        tap(p, R.id.viewClose1);
        back(p);
        assertBack(p, 1, false);
        back(p);
        assertBack(p, 2, false);
        back(p);
        // The shadow's canGoBack stays true, yet the third back leaves after two goBacks. The two
        // counted links decide when to leave, not the WebView.
        assertBack(p, 2, true);
    }

    /** Only a link other than the page shown (case aside) is counted, so each counted link is one step back. */
    @Test
    public void followedLinkCountsOnlyWhenDifferentFromThePageShown() {
        WebPage p = open(A, "English");
        // The page shown, even in upper case, returns false and is not counted.
        assertFalse(follow(p, A));
        assertFalse(follow(p, A.toUpperCase()));
        assertTrue(follow(p, B));
        assertFalse(follow(p, B));
        back(p);
        assertBack(p, 1, false);
        back(p);
        // One counted link gives one goBack, and the next back leaves.
        assertBack(p, 1, true);
    }

    @Test
    public void onlyALinkWithoutSchemeGetsHttp() {
        String[][] cases = {{"www.paper.in", "http://www.paper.in"}, {"http://paper.in", "http://paper.in"},
                {"https://paper.in", "https://paper.in"}};
        for (String[] c : cases) {
            // Only the schemeless link changes; http and https links load as given.
            assertEquals(c[1], loaded(open(c[0], "English")));
        }
    }

    /** Every toast sits 200 px below the top when screen_size is unset or under 4, else 300 px. */
    @Test
    public void toastsSplitOnScreenSize() {
        WebPage p = open(A, "English");
        // Each of these taps shows one toast. btAddFavourite appears twice, covering both the
        // added and already-stored texts.
        int[] buttons = {R.id.btFontLarge, R.id.btFontSmall, R.id.btNoImage, R.id.btNoImage1, R.id.btRefresh,
                R.id.btAddFavourite, R.id.btAddFavourite, R.id.tvCopy, R.id.tvOpen};
        long[] sizes = {0, 3, 4, 7};
        int[] offsets = {200, 200, 300, 300};
        int shown = 0;
        // Trace: screen_size absent or 3 gives 200 px; 4 or 7 gives 300 px, so 4 is the first
        // value with the larger offset.
        for (int i = 0; i < sizes.length; i++) {
            SharedPreferences.Editor e = prefs().edit();
            (i == 0 ? e.remove("screen_size") : e.putLong("screen_size", sizes[i])).commit();
            for (int id : buttons) {
                tap(p, id);
                Toast t = ShadowToast.getLatestToast();
                // The running count proves each tap showed exactly one toast.
                assertEquals(++shown, ShadowToast.shownToastCount());
                assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, t.getGravity());
                assertEquals(offsets[i], t.getYOffset());
            }
        }
    }

    private static WebPage open(String url, String type) {
        Host.newProcess();
        // first_time_web false keeps the tutorial offer from covering the page.
        prefs().edit().putBoolean("first_time_web", false).commit();
        return launch(url, type);
    }

    private static WebPage launch(String url, String type) {
        Intent intent = new Intent(Host.app(), WebPage.class)
                .putExtra("name", "Paper").putExtra("url", url).putExtra("type", type);
        WebPage page = Robolectric.buildActivity(WebPage.class, intent).setup().get();
        // From here on the shadow always answers canGoBack true, so whether back leaves is decided
        // by WebPage itself.
        shadowOf((WebView) page.findViewById(R.id.webview)).setCanGoBack(true);
        return page;
    }

    private static SharedPreferences prefs() {
        return Host.app().getSharedPreferences("sharedpref", 0);
    }

    private static WebView web(WebPage p) {
        return p.findViewById(R.id.webview);
    }

    private static String loaded(WebPage p) {
        return shadowOf(web(p)).getLastLoadedUrl();
    }

    private static boolean follow(WebPage p, String link) {
        // Calls the page's WebViewClient directly, as a tapped link would, and returns whether it
        // took the link over.
        return shadowOf(web(p)).getWebViewClient().shouldOverrideUrlLoading(web(p), link);
    }

    private static void tap(WebPage p, int id) {
        p.findViewById(id).performClick();
        // Idling lets work posted by the click run before the test checks.
        Host.idle();
    }

    private static void back(WebPage p) {
        p.onBackPressed();
        Host.idle();
    }

    private static void assertBack(WebPage p, int goBacks, boolean left) {
        assertEquals(goBacks, shadowOf(web(p)).getGoBackInvocations());
        assertEquals(left, p.isFinishing());
    }

    private static void assertImages(WebPage p, boolean on) {
        // images defaults to true here, so a missing key reads as shown.
        assertEquals(on, prefs().getBoolean("images", true));
        assertEquals(on, web(p).getSettings().getLoadsImagesAutomatically());
        assertEquals(on ? View.VISIBLE : View.GONE, p.findViewById(R.id.btNoImage).getVisibility());
        assertEquals(on ? View.GONE : View.VISIBLE, p.findViewById(R.id.btNoImage1).getVisibility());
    }

    /** Waits out the showcase delay and returns the shown step's dismiss button, or null. */
    private static Button showcaseButton(WebPage p) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        ViewGroup decor = (ViewGroup) p.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) {
                // Reaches the dismiss button by child position inside the showcase view, so a
                // different child order there would break this cast.
                return (Button) ((ViewGroup) ((ViewGroup) decor.getChildAt(i)).getChildAt(0)).getChildAt(1);
            }
        }
        return null;
    }
}
