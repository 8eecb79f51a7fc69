/*
 * Receives push data messages and turns each one into a notification or a cancel, after checking a
 * user setting and the last title and message shown. The "large" field picks the action: "1" or
 * "3" posts an image notification, "0" or "4" a text one, "2" an update prompt, and "5" cancels.
 * The two show methods each build a share text, save it in the "sharedpref" store and post through
 * the "onenews" channel, which they create on API 26 and above. The stored notif_id links the
 * calls: a normal post saves a fresh id, a silent post reuses it to replace that notification in
 * place, and code 5 cancels it.
 */
package com.melnenex.newspapers.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.melnenex.newspapers.R;
import com.melnenex.newspapers.activity.Main2Activity;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Fetches and decodes an image over HTTP on the calling thread. Any exception gives null, and
     * decodeStream also gives null when the bytes are not a decodable image, so callers can
     * receive null and pass it on.
     */
    private static Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The url becomes the "Read the News in detail" link; time is shown in both layouts.
     */
    private void showImageNotification(String title, String url, String content, String time, Bitmap bitmap, boolean isSilent){
        // The share text puts the title between asterisks, then adds the content, the detail url
        // and a fixed closing line; showTextNotification builds the same text.
        String shareContent = "*" + title + "*" + "\n\n" + content + "\n" + "Read the News in detail: " + url + "\n\n" + "Read more such short and latest news from multiple newspapers in multiple categories. Download *One News* now! https://play.google.com/store/apps/details?id=com.northwindlabs.onenews";
        // The share text and open_type "2" are written to the shared "sharedpref" store before
        // anything is posted, and each new notification overwrites the values from the previous
        // one.
        SharedPreferences sharedPreferences = getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("content", shareContent).apply();
        sharedPreferences.edit().putString("open_type", "2").apply();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        shareIntent.setType("text/plain");
        // Each share text has its own request code, so a later notification does not reuse an
        // earlier one's share; the open intent targets a different component.
        PendingIntent shareIntentPending = PendingIntent.getActivity(this, shareContent.hashCode(), shareIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Channels exist only from API 26. Creating a channel whose id already exists only updates
        // its name and description, so repeating this on every post does not add channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("onenews", "onenews_all", NotificationManager.IMPORTANCE_MAX);
            channel.setDescription("One News - App by Northwind Labs");
            channel.setName("One News");
            Objects.requireNonNull(notificationManager).createNotificationChannel(channel);
        }
        // The expanded layout holds the downloaded picture and the share button. The collapsed
        // layout below shows the bundled logo whatever the download returned.
        RemoteViews bigRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_expanded);
        bigRemoteViews.setTextViewText(R.id.tv_news_title, title);
        bigRemoteViews.setTextViewText(R.id.tv_news_time, time);
        bigRemoteViews.setImageViewBitmap(R.id.image_news, bitmap);
        bigRemoteViews.setOnClickPendingIntent(R.id.tv_share, shareIntentPending);

        RemoteViews smallRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
        smallRemoteViews.setImageViewResource(R.id.image_news, R.mipmap.one_news_logo);
        smallRemoteViews.setTextViewText(R.id.tv_news_time, time);
        smallRemoteViews.setTextViewText(R.id.tv_news_title, title);

        Intent intent = new Intent(this, Main2Activity.class);
        // Tapping the notification body opens Main2Activity; sharing is reached only through the
        // button in the expanded layout.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "onenews").setSmallIcon(R.drawable.icon_small);
        builder.setCustomContentView(smallRemoteViews);
        builder.setCustomBigContentView(bigRemoteViews);
        builder.setSound(defaultSoundUri).setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();


        // When silent, the post reuses the last stored notif_id, so it replaces the notification
        // shown under that id instead of adding one; if no id was ever stored, it posts under id
        // 0.
        if(notificationManager != null){
            SharedPreferences sharedPref = getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
            if(isSilent){
                notificationManager.notify(sharedPref.getInt("notif_id", 0), notification);
            }else{
                // The cast keeps only the low 32 bits of the millisecond clock, so the id can be
                // negative. It is saved so that a later silent post or a "5" cancel targets this
                // notification.
                int id = (int) System.currentTimeMillis();
                sharedPref.edit().putInt("notif_id", id).apply();
                notificationManager.notify(id, notification);
            }
        }
    }

    /**
     * Posts a plain-text notification with the title and message in the collapsed view, the full
     * message in the expanded BigTextStyle view, and a Share action. The content and url appear
     * only in the share text.
     */
    private void showTextNotification(String title, String message, String content, String url, boolean isSilent){
        String shareContent = "*" + title + "*" + "\n\n" + content + "\n" + "Read the News in detail: " + url + "\n\n" + "Read more such short and latest news from multiple newspapers in multiple categories. Download *One News* now! https://play.google.com/store/apps/details?id=com.northwindlabs.onenews";
        SharedPreferences sharedPreferences = getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("content", shareContent).apply();
        sharedPreferences.edit().putString("open_type", "2").apply();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        shareIntent.setType("text/plain");
        PendingIntent shareIntentPending = PendingIntent.getActivity(this, shareContent.hashCode(), shareIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, Main2Activity.class);
        // SINGLE_TOP reuses Main2Activity when it is already on top instead of stacking a second
        // copy, and NEW_TASK lets it start from the service's context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("onenews", "onenews_all", NotificationManager.IMPORTANCE_MAX);
            channel.setDescription("One News - App by Northwind Labs");
            channel.setName("One News");
            Objects.requireNonNull(notificationManager).createNotificationChannel(channel);
        }
        NotificationCompat.Builder notificationBuilder;
        // The two builder branches differ only in setPriority(5), which is set on API 24 and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            notificationBuilder = new NotificationCompat.Builder(this, "onenews")
                    .setSmallIcon(R.drawable.icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_small))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentTitle(title)
                    .setContentText(message)
                    .addAction(R.drawable.add_icon, "Share", shareIntentPending)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setDefaults(Notification.DEFAULT_ALL);

            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setPriority(5);
        }else{
            notificationBuilder = new NotificationCompat.Builder(this, "onenews")
                    .setSmallIcon(R.drawable.icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_small))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentTitle(title)
                    .setContentText(message)
                    .addAction(R.drawable.add_icon, "Share", shareIntentPending)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setDefaults(Notification.DEFAULT_ALL);

            notificationBuilder.setContentIntent(pendingIntent);
        }
        // The channel id repeats the one given to the builder, and the accent colour is parsed
        // from a fixed hex value.
        notificationBuilder.setChannelId("onenews");
        notificationBuilder.setColor(Color.parseColor("#3F5996"));
        // This follows the same id rule as showImageNotification: a silent post replaces the
        // stored id, and any other post stores a fresh time-based id and uses it.
        if(notificationManager != null){
            SharedPreferences sharedPref = getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
            if(isSilent){
                notificationManager.notify(sharedPref.getInt("notif_id", 0), notificationBuilder.build());
            }else{
                int id = (int) System.currentTimeMillis();
                sharedPref.edit().putInt("notif_id", id).apply();
                notificationManager.notify(id, notificationBuilder.build());
            }
        }
    }


    /**
     * Only messages with a non-empty data map are handled; a message without data does nothing
     * here.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            SharedPreferences sharedPref = getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
            // notification_enabled defaults to true, so messages are dropped only after the
            // setting has been stored as false.
            if(!(sharedPref.getBoolean("notification_enabled", true))){
                return;
            }
            // Each field comes from the sender's data map and is null when the sender leaves it
            // out; "image" is read later, only for codes "1" and "3".
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("message");
            String large = remoteMessage.getData().get("large");
            String content = remoteMessage.getData().get("content");
            String url = remoteMessage.getData().get("url");
            String time = remoteMessage.getData().get("time");
            SharedPreferences sharedPreferences = getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
            String lastTitle = sharedPreferences.getString("notification_title", "");
            String lastMessage = sharedPreferences.getString("notification_message", "");
            // Skip messages that repeat the last shown title or message
            if(Objects.requireNonNull(lastTitle).equalsIgnoreCase(title) || Objects.requireNonNull(lastMessage).equalsIgnoreCase(message)){
                return;
            }
            // These values are stored before "large" is examined. Every message that passes the
            // check becomes the new reference for the repeat test, including update prompts,
            // silent posts, cancels and unknown codes.
            sharedPreferences.edit().putString("notification_title", title).apply();
            sharedPreferences.edit().putString("notification_message", message).apply();
            assert large != null;
            if(large.equalsIgnoreCase("1")){
                Bitmap bitmap = downloadBitmap(remoteMessage.getData().get("image"));
                showImageNotification(title, url, content, time, bitmap, false);
            }else if(large.equalsIgnoreCase("0")){
                showTextNotification(title, message, content, url, false);
            }else if(large.equalsIgnoreCase("2")){
                // The prompt appears only when the stored version_code is greater than 2. With
                // nothing stored, the default is 2 itself, 2 < 2 is false, and nothing is shown.
                int versionCode = 2;
                int fetchedVersionCode = getSharedPreferences("sharedpref", Context.MODE_PRIVATE).getInt("version_code", versionCode);
                if(versionCode < fetchedVersionCode){
                    Intent storeIntent = new Intent();
                    storeIntent.setAction(Intent.ACTION_VIEW);
                    // The Update action opens the app's store listing through a market: URI, while
                    // tapping the body opens Main2Activity as in showTextNotification.
                    storeIntent.setData(Uri.parse("market://details?id=com.northwindlabs.onenews"));
                    PendingIntent intentPending = PendingIntent.getActivity(this, 0, storeIntent, PendingIntent.FLAG_ONE_SHOT);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent intent = new Intent(this, Main2Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel("onenews", "onenews_all", NotificationManager.IMPORTANCE_MAX);
                        channel.setDescription("One News - App by Northwind Labs");
                        channel.setName("One News");
                        Objects.requireNonNull(notificationManager).createNotificationChannel(channel);
                    }
                    // This is built the same way as the builders in showTextNotification, but with
                    // an Update action in place of Share.
                    NotificationCompat.Builder notificationBuilder;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        notificationBuilder = new NotificationCompat.Builder(this, "onenews")
                                .setSmallIcon(R.drawable.icon_small)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_small))
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                .setContentTitle(title)
                                .setContentText(message)
                                .addAction(R.drawable.add_icon, "Update", intentPending)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setDefaults(Notification.DEFAULT_ALL);

                        notificationBuilder.setContentIntent(pendingIntent);
                        notificationBuilder.setPriority(5);
                    }else{
                        notificationBuilder = new NotificationCompat.Builder(this, "onenews")
                                .setSmallIcon(R.drawable.icon_small)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_small))
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                .setContentTitle(title)
                                .setContentText(message)
                                .addAction(R.drawable.add_icon, "Update", intentPending)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setDefaults(Notification.DEFAULT_ALL);

                        notificationBuilder.setContentIntent(pendingIntent);
                    }
                    notificationBuilder.setChannelId("onenews");
                    notificationBuilder.setColor(Color.parseColor("#3F5996"));
                    if(notificationManager != null){
                        // An update prompt always gets a fresh time-based id and stores it, so a
                        // later silent post or cancel targets this prompt.
                        int id = (int) System.currentTimeMillis();
                        getSharedPreferences("sharedpref", Context.MODE_PRIVATE).edit().putInt("notif_id", id).apply();
                        notificationManager.notify(id, notificationBuilder.build());
                    }
                }
            }else if(large.equalsIgnoreCase("3")){
                Bitmap bitmap = downloadBitmap(remoteMessage.getData().get("image"));
                showImageNotification(title, url, content, time, bitmap, true);
            }else if(large.equalsIgnoreCase("4")){
                showTextNotification(title, message, content, url, true);
            }else if(large.equalsIgnoreCase("5")){
                // Cancels the id saved by the last non-silent post; with none stored, it cancels
                // id 0.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                assert notificationManager != null;
                notificationManager.cancel(sharedPref.getInt("notif_id", 0));
            }
        }
    }


}
