/*
 * Builds and posts the app's status-bar notifications, one static method per kind of message, each
 * opening a screen with extras that say what to show. Every method follows the same order: make a
 * PendingIntent with a millisecond-derived request code, fill a NotificationCompat builder with
 * title, expandable text and icons, register a high-importance channel on Android O and later,
 * then notify under the caller's id. All methods but the ticket-answer one post on the same
 * channel id, held in a static field or repeated as an equal literal. The order and chat methods
 * also call soundAndVibrate to play the order sound and vibrate directly, while the info and
 * ticket methods use the default notification sound instead.
 */
package ir.quarivik.rahinodriver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

/**
 * Abstract with only static members, so it acts as a holder of helpers and cannot be instantiated
 * directly.
 */
public abstract class NotificationUtilities {
    private static final String TAG = "NotificationUtilities";
    /**
     * Channel id read by createNotification, createNotificationNews and createNotificationNewOrder
     * and written into most debug logs; the accept, cancel, chat and info methods repeat the same
     * literal, so all of them register and post to one channel.
     */
    private static String channelId;
    /**
     * Fixed ids passed as notifId; notifying again with an id already on screen replaces that
     * notification rather than adding a second one.
     */
    public final static int NOTIF_ID_CHAT = 884;
    public final static int NOTIF_ID_PREPAYMENT = 885;
    public final static int NOTIF_ID_CANCEL_ORDER = 886;
    public final static int NOTIF_ID_ACCEPT_ORDER = 887;
    public final static int NOTIF_ID_NEW_ORDER = 888;

    /**
     * String tags naming each kind of notification; their values are plain text, and
     * NOTIF_TYPE_PREPAYMENT's value does not follow its constant name.
     */
    public final static String NOTIF_TYPE_ACCEPT_ORDER = "accept_order";
    public final static String NOTIF_TYPE_NEW_ORDER = "new_order";
    public final static String NOTIF_TYPE_CANCEL_ORDER = "cancel_order";
    public final static String NOTIF_TYPE_CHAT = "chat";
    public final static String NOTIF_TYPE_PREPAYMENT = "order_payed";
    public final static String NOTIF_TYPE_NOTIF_INFO = "notification_info";
    public final static String NOTIF_TYPE_IMPORTANT_MESSAGE = "important_message";
    public final static String NOTIF_TYPE_TICKET_ANSWER = "ticket_answer";
    public final static String NOTIF_TYPE_DRIVERS_LOCATION = "drivers_location";

    static {
        // Set in a static initializer, so the value is in place once the class loads, before any
        // method can read it.
        channelId = "راهینو راننده";
    }

    /**
     * Posts a notification that opens MainActivity with no extras, setting the order sound and a
     * long vibration pattern on the builder and also calling soundAndVibrate.
     */
    public static void createNotification(Context context, int notifId, String title, String text) {
        // Casting the long millisecond count to int keeps only its low 32 bits, so the result can
        // be negative or wrap; for example 4,294,967,301 ms becomes 5. It only serves as the
        // PendingIntent request code.
        int NID = (int) System.currentTimeMillis();
        Intent mIntent = new Intent(context, MainActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A new request code on each call keeps each PendingIntent separate; with flags 0 an equal
        // intent under an equal code would return the existing PendingIntent with its old extras.
        PendingIntent pending = PendingIntent.getActivity(context, NID,
                mIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(title);
        // Big text style lets a long message expand beyond the single line that setContentText
        // shows when collapsed.
        builder.setContentText(text).setStyle(
                new NotificationCompat.BigTextStyle().bigText(text));

        int icon = R.drawable.ic_stat_logo;
        builder.setSmallIcon(icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_noti_big));
        builder.setContentIntent(pending);
        builder.setAutoCancel(true);
        // Resource URI of the bundled order sound built from the package name and raw resource id;
        // createNotificationNewOrder and soundAndVibrate build the same URI.
        Uri defaultSoundUri= Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.order_noti);
        builder.setSound(defaultSoundUri);
        // The first value is the delay before vibrating, after which on and off times alternate:
        // wait 5 s, vibrate 5 s, pause 5 s, vibrate 5 s, pause 5 s. From Android O on, the
        // channel's settings govern sound and vibration instead of these builder values.
        long[] pattern = {5000, 5000, 5000, 5000, 5000};
        builder.setVibrate(pattern);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O, and the channel must be registered before notify.
        // Creating one whose id already exists does not change its importance or sound, so
        // repeating this on every call keeps the first settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String app_name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, app_name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Plays the sound and vibrates immediately, independent of the channel's settings, before
        // the notification is posted.
        soundAndVibrate(context);

        // notify uses the caller's notifId, not NID, so repeated calls with one id update a single
        // notification.
        if (notificationManager != null) {
            notificationManager.notify(notifId, builder.build());
        }
        Helper.logDebug("NotificationUtilities1", "notifId:" + notifId + " / unique: Id" + NID + " / channelId: " + channelId);
    }

    /**
     * Same flow as createNotification, but MainActivity receives the identifier under the "action"
     * extra and the builder gets no sound or vibration of its own.
     */
    public static void createNotificationNews(Context context, int notifId, String title, String text, String identifier) {
        int NID = (int) System.currentTimeMillis();
        Intent mIntent = new Intent(context, MainActivity.class);
        mIntent.putExtra("action", identifier);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, NID,
                mIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentText(text).setStyle(
                new NotificationCompat.BigTextStyle().bigText(text));

        int icon = R.drawable.ic_stat_logo;
        builder.setSmallIcon(icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_noti_big));
        builder.setContentIntent(pending);
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String app_name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, app_name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        soundAndVibrate(context);

        if (notificationManager != null) {
            notificationManager.notify(notifId, builder.build());
        }
        Helper.logDebug("NotificationUtilities2", "notifId:" + notifId + " / unique: Id" + NID + " / channelId: " + channelId);
    }

    /**
     * Posts the new-order notification; its intent carries param under "order_day", and unlike the
     * others it sets sound, light and description on the channel itself.
     */
    public static void createNotificationNewOrder(Context context, int notifId, String title, String text, String param) {
        int NID = (int) System.currentTimeMillis();
        Intent mIntent = new Intent(context, MainActivity.class);
        mIntent.putExtra("order_day", param);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, NID,
                mIntent, 0);

        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.order_noti);
        int icon = R.drawable.ic_stat_logo;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String app_name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // This channel shares its id with the other methods, so these light and sound settings
            // apply only if this call is the first to create it; once a channel exists the system
            // keeps its original sound.
            NotificationChannel mChannel = new NotificationChannel(channelId, app_name, importance);
            mChannel.setLightColor(Color.GRAY);
            mChannel.enableLights(true);
            mChannel.setDescription("CHANNEL_SIREN_DESCRIPTION");

            // Sonification content with notification usage gives the channel sound the same audio
            // handling as ordinary notification sounds.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            mChannel.setSound(soundUri, audioAttributes);
            // Both the channel registration and notify below are skipped when the system service
            // lookup returns null.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(title);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        builder.setSmallIcon(icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_noti_big));
        builder.setContentIntent(pending);
        builder.setAutoCancel(true);
        // From Android O on, the sound is set on the channel instead
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setSound(soundUri);
        }
        // Wait 0.5 s, vibrate 1.5 s, pause 2.5 s, vibrate 5 s; on Android O and later the
        // channel's vibration setting applies instead.
        builder.setVibrate(new long[]{500, 1500, 2500, 5000});
        soundAndVibrate(context);
        if (notificationManager != null) {
            notificationManager.notify(notifId, builder.build());
        }
        Helper.logDebug("NotificationUtilities3", "NewOrder=> notifId:" + notifId + " / unique: Id" + NID + " / channelId: " + channelId);
    }

    /**
     * Plays the bundled order sound as a Ringtone and vibrates with alarm usage, working alongside
     * whatever the notification channel does. Any exception in the sequence is logged and
     * swallowed, so the caller still goes on to post its notification.
     */
    private static void soundAndVibrate(Context context) {
        try {
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.order_noti);
            Ringtone r = RingtoneManager.getRingtone(context, soundUri);
            r.play();
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Alarm usage attributes accompany the vibration on both branches below.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Wait 0.5 s, vibrate 2 s, wait 0.5 s, vibrate 2 s, 5 s in all; a repeat index of
                // -1 plays the pattern once without looping.
                long[] pattern = {500, 2000, 500, 2000};
                if (vibrator != null) {
                    vibrator.vibrate(pattern, -1, audioAttributes);
                }
            } else {
                if (vibrator != null) {
                    // Before Android O a single continuous 5000 ms vibration is used in place of
                    // the pattern.
                    vibrator.vibrate(5000, audioAttributes);
                }
            }
        } catch (Exception e) {
            Helper.logError(TAG, e.toString());
        }
    }

    /**
     * Posts the accepted-order notification, opening MainActivity with param under the "order"
     * extra; the channel literal used here equals the static channelId.
     */
    public static void createNotificationAcceptOrder(Context context, int notifId, String title, String text, String param) {
        int NID = (int) System.currentTimeMillis();
        Intent mIntent = new Intent(context, MainActivity.class);
        mIntent.putExtra("order", param);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, NID,
                mIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "راهینو راننده");
        builder.setContentTitle(title);
        // No setContentText call here, so the text is supplied only through the big text style.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        int icon = R.drawable.ic_stat_logo;
        builder.setSmallIcon(icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_noti_big));
        builder.setContentIntent(pending);
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String app_name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("راهینو راننده", app_name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        soundAndVibrate(context);

        if (notificationManager != null) {
            notificationManager.notify(notifId, builder.build());
        }
        // Logs the static channelId, which holds the same value as the literal used for the
        // builder and channel above.
        Helper.logDebug("NotificationUtilities4", "notifId:" + notifId + " / unique: Id" + NID + " / channelId: " + channelId);
    }

    /**
     * Same as createNotificationAcceptOrder, but the intent also carries "cancel" under the
     * "action" extra alongside the order.
     */
    public static void createNotificationCancelOrder(Context context, int notifId, String title, String text, String param) {
        int NID = (int) System.currentTimeMillis();
        Intent mIntent = new Intent(context, MainActivity.class);
        mIntent.putExtra("order", param);
        mIntent.putExtra("action", "cancel");
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, NID,
                mIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "راهینو راننده");
        builder.setContentTitle(title);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        int icon = R.drawable.ic_stat_logo;
        builder.setSmallIcon(icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_noti_big));
        builder.setContentIntent(pending);
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String app_name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("راهینو راننده", app_name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        soundAndVibrate(context);

        if (notificationManager != null) {
            notificationManager.notify(notifId, builder.build());
        }
        Helper.logDebug("NotificationUtilities5", "notifId:" + notifId + " / unique: Id" + NID + " / channelId: " + channelId);
    }

    /**
     * Posts a chat notification; MainActivity receives the order under "order" and the sender
     * under "passenger".
     */
    public static void createNotificationChat(Context context, int notifId, String title, String text, String order, String from) {
        int NID = (int) System.currentTimeMillis();
        Intent mIntent = new Intent(context, MainActivity.class);
        mIntent.putExtra("order", order);
        mIntent.putExtra("passenger", from);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, NID,
                mIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "راهینو راننده");
        builder.setContentTitle(title);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        int icon = R.drawable.ic_stat_logo;
        builder.setSmallIcon(icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_noti_big));
        builder.setContentIntent(pending);
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String app_name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("راهینو راننده", app_name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        soundAndVibrate(context);

        if (notificationManager != null) {
            notificationManager.notify(notifId, builder.build());
        }
        Helper.logDebug("NotificationUtilities6", "notifId:" + notifId + " / unique: Id" + NID + " / channelId: " + channelId);
    }

    /**
     * Opens ActivityNotification rather than MainActivity, passing title, body, notification id
     * and channel id as extras, and skips soundAndVibrate in favour of the default sound.
     */
    public static void createNotificationInfo(Context context, int notifId, String title, String body) {
        int NID = (int) System.currentTimeMillis();
        // A local that shadows the static channelId with the same value, so the extra, the
        // builder, the channel and the log all carry it.
        String channelId = "راهینو راننده";
        Intent mIntent = new Intent(context, ActivityNotification.class);
        mIntent.putExtra("title", title);
        mIntent.putExtra("body", body);
        mIntent.putExtra("noti_id", notifId);
        mIntent.putExtra("channel_id", channelId);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, NID,
                mIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "راهینو راننده");
        builder.setContentTitle(title);
        builder.setContentText(body).setStyle(
                new NotificationCompat.BigTextStyle().bigText(body));
        int icon = R.drawable.ic_stat_logo;
        builder.setSmallIcon(icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_noti_big));
        builder.setContentIntent(pending);
        builder.setAutoCancel(true);
        // DEFAULT_SOUND takes effect before Android O; from O on the channel decides which sound
        // plays.
        builder.setDefaults(Notification.DEFAULT_SOUND);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String app_name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("راهینو راننده", app_name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        if (notificationManager != null) {
            notificationManager.notify(notifId, builder.build());
        }
        Helper.logDebug("NotificationUtilities", "notifId:" + notifId + " / unique: Id" + NID + " / channelId: " + channelId);
    }

    /**
     * Posts a ticket reply notification that opens ActivityMessages at the conversation given by
     * ticketId, with the default sound and no soundAndVibrate call.
     */
    public static void createNotificationTicketAnswer(Context context, int notifId, String title, String body, int ticketId) {
        int NID = (int) System.currentTimeMillis();
        // A different literal from the other methods' channel id, so ticket answers get a separate
        // channel, with its own user-visible settings, registered by the block below.
        String channelId = "راهینو ";
        Intent mIntent = new Intent(context, ActivityMessages.class);
        mIntent.putExtra("conversation_id", ticketId);
        mIntent.putExtra("noti_id", notifId);
        mIntent.putExtra("channel_id", channelId);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, NID,
                mIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(title);
        builder.setContentText(body).setStyle(
                new NotificationCompat.BigTextStyle().bigText(body));

        int icon = R.drawable.ic_stat_logo;
        builder.setSmallIcon(icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_noti_big));
        builder.setContentIntent(pending);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_SOUND);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String app_name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, app_name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        if (notificationManager != null) {
            notificationManager.notify(notifId, builder.build());
        }
        // The log shows the local ticket channel id, since the local shadows the static field in
        // this method.
        Helper.logDebug("NotificationUtilities", "notifId:" + notifId + " / unique: Id" + NID + " / channelId: " + channelId);
    }
}
