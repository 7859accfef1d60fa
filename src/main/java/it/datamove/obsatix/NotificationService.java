/*
 * Receives push messages, turns those that carry a notification payload into system notifications,
 * and keeps the push token in step with the server. onMessageReceived passes such messages to
 * sendNotification. sendNotification asks intentFromData for a tap target based on the Tipo data
 * field and falls back to opening ActivityMain. updateTokenIfNeed compares the current token with
 * the one saved in a per-package preferences file; when they differ, it asks the server to move
 * the subscriptions before saving the new token. On Android O and later, createNotificationChannel
 * must run before notifications are posted.
 */
package it.datamove.obsatix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.datamove.differenziatisdk.ServiceInterface;
import it.datamove.differenziatisdk.network.RunnableResponse;
import it.pelnorel.preferences.PreferencesManager;

import java.util.Date;
import java.util.Map;

public class NotificationService extends FirebaseMessagingService {
    /**
     * Preferences key under which the last token known to the server is kept.
     */
    public static final String GCM_TOKEN = "token";

    /**
     * Channel id used both when the channel is created and by every notification builder here.
     */
    static String CHANNEL_ID = "SorarisApp";
    public static void createNotificationChannel(Context context) {
        // Channels exist only from Android O, so older versions need no setup; creating a channel
        // that already exists again has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = AppConsts.NOTIFICATION_TITLE;
            String description = "SorarisApp";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Only logs here; saving the token and syncing it with the server happen in
        // updateTokenIfNeed.
        Log.d("tokenservice", "Refreshed token");

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("msgservice", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("msgservice", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("msgservice", "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // Only messages with a notification payload are shown, and data-only messages are just
            // logged; sendNotification relies on this null check because it reads the title and
            // body from the payload.
            sendNotification(remoteMessage);
        }
    }

    /**
     * Returns null when data is null, has no Tipo key, or Tipo matches none of the handled values,
     * so callers must supply their own fallback.
     */
    public static PendingIntent intentFromData(Context context, Map<String, String> data) {
        if (data == null || !data.containsKey("Tipo")) {
            return null;
        }

        String tipo = data.get("Tipo");
        PendingIntent pendingIntent = null;
        if (tipo.equals(AppConsts.TIPO_NEWS)) {
            // The back stack places ActivityMain's parent chain under ActivityNews, so pressing
            // back from the news screen returns into the app instead of leaving it.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(ActivityMain.class);
            Intent resultIntent = new Intent(context, ActivityNews.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            stackBuilder.addNextIntentWithParentStack(resultIntent);
            // FLAG_IMMUTABLE exists from API 23; on older versions only FLAG_UPDATE_CURRENT is
            // passed.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // All news notifications share request code 0, so they reuse one PendingIntent,
                // which FLAG_UPDATE_CURRENT refreshes in place.
                pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            }

        } else if (tipo.equals(AppConsts.TIPO_ESECUZIONE) || tipo.equals(AppConsts.TIPO_VARIAZIONE)) {
            Intent mIntent = new Intent(context, ActivityMain.class);

            // Every data entry is copied as a string extra, so ActivityMain can read the whole
            // payload when it opens.
            for (String key : data.keySet()) {
                mIntent.putExtra(key, data.get(key));
            }

            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // The request code comes from the data, so each notification keeps its own
                // PendingIntent and extras; FLAG_UPDATE_CURRENT only refreshes one with the same data.
                pendingIntent = PendingIntent.getActivity(context, data.hashCode(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, data.hashCode(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }

        return pendingIntent;
    }

    private void sendNotification(RemoteMessage msg) {
        // Casting the millisecond time keeps its low 32 bits, so the id may be negative; messages
        // a few moments apart get different ids and do not replace each other.
        int notificationId = (int) new Date().getTime();
        PendingIntent pendingIntent = intentFromData(this, msg.getData());

        // Fallback for messages without a recognised Tipo: it opens ActivityMain and uses the
        // notification id as the request code, so each fallback keeps its own PendingIntent.
        if (pendingIntent == null) {
            Intent mIntent = new Intent(this, ActivityMain.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(this, notificationId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, notificationId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }

        // getNotification() is non-null here because onMessageReceived calls this only after
        // checking it; setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification)) // Large icon
                        .setContentTitle(msg.getNotification().getTitle()).setContentText(msg.getNotification().getBody())
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) // Sound
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        notificationManager.notify(notificationId /* ID of notification */, builder.build());
    }

    public static void updateTokenIfNeed(AppCompatActivity activity) {
        // Because the listener is bound to the activity, it is dropped if the activity stops
        // before the token arrives.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(activity, new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String tkn) {
                String lastToken = getLastToken(activity);
                // Example: if A is saved and the current token is B, a renewal is sent and B is
                // saved only on success. If nothing is saved, or the saved token equals the
                // current one, the token is just stored without contacting the server.
                if (lastToken != null && !tkn.equals(lastToken)) {
                    sendRegistrationToServer(activity, tkn, lastToken);
                } else {
                    storeNewToken(activity, tkn);
                }
            }
        });
    }

    public static void storeNewToken(Context context, String tkn) {
        PreferencesManager.writeString(context, getPrefFile(context), GCM_TOKEN, tkn);
    }

    @Nullable
    public static String getLastToken(Context context) {
        return PreferencesManager.readString(context, getPrefFile(context), GCM_TOKEN);
    }

    private static String getPrefFile(Context context) {
        // For a package named x.y, the preferences file is x.y_gcm.
        return context.getPackageName() + "_gcm";
    }

    private static void sendRegistrationToServer(Context context, final String newToken, String oldToken) {
        // The new token is stored only after the server accepts the renewal; on failure the old
        // token stays saved, so the next updateTokenIfNeed call tries again.
        ServiceInterface.renewSubscriptions(context, oldToken, newToken, new RunnableResponse<Void>(){
            @Override
            public void success(Void result) {
                super.success(result);
                // Save updated token to shared preferences
                storeNewToken(context, newToken);
            }

            @Override
            public void failure(int code, String message) {
                super.failure(code, message);
            }
        });
    }

}
