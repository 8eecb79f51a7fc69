/*
 * Robolectric tests deliver a push the way Firebase Messaging would. push() builds a
 * MESSAGING_EVENT intent with string extras, checks that the manifest resolves it to
 * FirebaseMessagingService, starts that service and waits until it stops itself. Each test begins
 * with Host.newProcess() and reads what was posted through the shadow NotificationManager, and
 * last() looks up the post under the notif_id the service keeps in sharedpref. As the tests use
 * it, the "large" extra picks the kind: 0 text, 1 image, 2 update, 3 and 4 rewrite the latest post
 * (3 with the image layout), 5 cancels it. Images come from a loopback HttpServer, which is
 * stopped after each test.
 */
package com.melnenex.newspapers.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.melnenex.newspapers.Host;
import com.melnenex.newspapers.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push arrives, as Firebase Messaging starts the manifest's service with it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = Host.app();
    /**
     * The file the service reads notification_enabled and version_code from and writes notif_id
     * to.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
    private ShadowNotificationManager shown;
    private HttpServer server;

    @Before
    public void setUp() {
        Host.newProcess();
        // Taken after newProcess so it watches this test's notification manager.
        shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void stopServer() {
        // Only image tests start a server.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void imagePushShowsCustomLayoutsWithDownloadedImage() throws Exception {
        // time fills tv_news_time, and image is the URL the service downloads.
        push("large", "1", "title", "Rain floods city", "message", "m1", "time", "9:30 AM",
                "content", "c", "image", serveImage(6, 4));
        Notification posted = last();
        assertEquals(R.layout.custom_notification_layout, posted.contentView.getLayoutId());
        assertEquals(R.layout.notification_expanded, posted.bigContentView.getLayoutId());
        FrameLayout big = null;
        // Both the collapsed and expanded views are inflated to check their text. big ends holding
        // the expanded one, which the image check uses.
        for (RemoteViews views : new RemoteViews[] {posted.contentView, posted.bigContentView}) {
            big = new FrameLayout(app);
            big.addView(views.apply(app, big));
            assertEquals("Rain floods city", text(big, R.id.tv_news_title));
            assertEquals("9:30 AM", text(big, R.id.tv_news_time));
        }
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) big.findViewById(R.id.image_news)).getDrawable();
        assertNotNull("no downloaded image", drawable);
        Bitmap image = drawable.getBitmap();
        // The 6 by 4 size shows the bitmap is the PNG that was served.
        assertEquals(6, image.getWidth());
        assertEquals(4, image.getHeight());
    }

    @Test
    public void textPushShowsTextWithShareActionOfItsOwnNews() throws Exception {
        push("large", "0", "title", "Earlier news", "message", "Earlier", "content", "Old", "url", "news/a");
        // The second push has other texts, so the share text must come from this news and not the
        // first.
        push("large", "0", "title", "Budget passed", "message", "Taxes fall", "content", "Details", "url", "news/b");
        Notification posted = last();
        assertEquals("Budget passed", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Taxes fall", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Share", posted.actions[0].title.toString());
        // getSavedIntent reads the intent wrapped in the action's PendingIntent.
        Intent share = shadowOf(posted.actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Budget passed") && text.contains("Details") && text.contains("news/b"));
    }

    @Test
    public void updatePushShowsOnlyWhenStoredVersionIsAboveTwo() throws Exception {
        prefs.edit().putInt("version_code", 2).commit();
        push("large", "2", "title", "Update 2", "message", "New version 2");
        // version_code 2 is not above 2, so nothing is posted.
        assertEquals(0, shown.size());

        prefs.edit().putInt("version_code", 3).commit();
        push("large", "2", "title", "Update 3", "message", "New version 3");
        assertEquals(1, shown.size());
        Notification posted = last();
        assertEquals("Update", posted.actions[0].title.toString());
        assertEquals(Uri.parse("market://details?id=com.northwindlabs.onenews"),
                shadowOf(posted.actions[0].actionIntent).getSavedIntent().getData());
    }

    @Test
    public void silentPushesReplaceTheLastPostedUnderItsStoredId() throws Exception {
        push("large", "0", "title", "First", "message", "first");
        push("large", "0", "title", "Second", "message", "second");
        // The id the service stored for the second post.
        int second = prefs.getInt("notif_id", 0);

        push("large", "4", "title", "Second, updated", "message", "second updated");
        // large 4 rewrote that post in place, so there are still two.
        assertEquals(2, shown.size());
        assertEquals("Second, updated", shown.getNotification(second).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        push("large", "3", "title", "Second, as image", "message", "image", "time", "10:00", "image", serveImage(2, 2));
        assertEquals(2, shown.size());
        // large 3 keeps notif_id and swaps in the expanded image layout.
        assertEquals(second, prefs.getInt("notif_id", 0));
        assertEquals(R.layout.notification_expanded, shown.getNotification(second).bigContentView.getLayoutId());
    }

    @Test
    public void cancelPushRemovesTheLastPosted() throws Exception {
        push("large", "0", "title", "Kept", "message", "kept");
        int kept = prefs.getInt("notif_id", 0);
        push("large", "0", "title", "Cancelled", "message", "cancelled");
        push("large", "5", "title", "Cancel", "message", "cancel");
        // large 5 removes only Cancelled, the latest post; Kept stays under its own id.
        assertEquals(1, shown.size());
        assertNotNull(shown.getNotification(kept));
    }

    @Test
    public void nothingIsShownWhenSwitchedOffOrWhenTitleOrMessageRepeats() throws Exception {
        prefs.edit().putBoolean("notification_enabled", false).commit();
        push("large", "0", "title", "Off", "message", "off");
        // With notification_enabled false the push posts nothing.
        assertEquals(0, shown.size());

        prefs.edit().putBoolean("notification_enabled", true).commit();
        push("large", "0", "title", "Off", "message", "off");
        assertEquals(1, shown.size());
        push("large", "0", "title", "Off", "message", "another message");
        push("large", "0", "title", "Another title", "message", "off");
        // Repeating either the title or the message of the last shown push drops it, even when the
        // other text differs.
        assertEquals(1, shown.size());
    }

    /** Starts the service the manifest names for a push, with these string extras, and waits until it stops itself. */
    private void push(String... keysAndValues) throws InterruptedException {
        // setPackage limits resolution to this app's manifest.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            push.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        assertEquals(FirebaseMessagingService.class.getName(),
                app.getPackageManager().resolveService(push, 0).serviceInfo.name);
        final FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class, push)
                .create().startCommand(0, 1).get();
        // Waiting for stopSelf means every post is finished when push returns.
        Host.await(() -> shadowOf(service).isStoppedBySelf());
    }

    /** The notification under the stored notif_id. */
    private Notification last() {
        // notif_id defaults to 0 when nothing was stored, and the assert then fails.
        Notification posted = shown.getNotification(prefs.getInt("notif_id", 0));
        assertNotNull(posted);
        return posted;
    }

    private static String text(FrameLayout root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Serves a PNG of this size from a loopback address; returns its URL. */
    private String serveImage(int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        // One field holds the server, so a second image push replaces the first.
        if (server != null) {
            server.stop(0);
        }
        // Port 0 takes any free port, bound on loopback only.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/image.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // The length sent is the exact PNG size, and try-with-resources closes the body to end
            // the response.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/image.png";
    }
}
