package it.datamove.obsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import it.datamove.differenziatisdk.ServiceInterface;
import it.datamove.differenziatisdk.models.NewsSubscription;
import it.datamove.differenziatisdk.network.RunnableResponse;
import stubserver.StubServer;

/**
 * Job 19: a push posts a notification whose tap opens ActivityNews (Tipo 1) or ActivityMain with
 * the alert (Tipo 2, 3); a tap on a notification of the app in the background reaches ActivitySplash
 * with the data as extras, routed by intentFromData; a new token takes the subscriptions along.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationTapOpensNewsOrTheAlert() {
        StubServer.start();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        NotificationService.createNotificationChannel(app);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(push("1", "News", "Nuovo calendario"));
        assertEquals(ActivityNews.class.getName(), tap(last()).getComponent().getClassName());

        nm.cancelAll();
        service.onMessageReceived(push("2", "Promemoria", "Domani carta"));
        Intent main = tap(last());
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        AppDriver.start(main);
        assertTrue(alerts().contains("Domani carta"));
    }

    /** Two alerts in the tray: a tap on the older one opens the home with its own text. */
    @Test
    public void olderAlertKeepsItsText() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        NotificationService.createNotificationChannel(app);
        service.onMessageReceived(push("2", "Promemoria", "Domani carta"));
        Notification older = last();
        service.onMessageReceived(push("2", "Promemoria", "Domani vetro"));
        assertEquals("Domani carta", tap(older).getStringExtra("Body"));
    }

    @Test
    public void backgroundTapRoutedBySplash() {
        StubServer.start();
        // Tipo 1: the news, over the home screen
        Activity splash = AppDriver.start(AppDriver.launcher().putExtra("Tipo", "1").putExtra("Title", "News").putExtra("Body", "Nuovo calendario"));
        assertEquals(ActivityNews.class.getName(), lastStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Tipo 3: the home screen with the alert
        splash = AppDriver.start(AppDriver.launcher().putExtra("Tipo", "3").putExtra("Title", "Variazione").putExtra("Body", "Vetro spostato"));
        Intent main = lastStarted(splash);
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        AppDriver.start(main);
        assertTrue(alerts().contains("Vetro spostato"));
        // no Tipo: the home screen at once, no alert
        splash = AppDriver.start(AppDriver.launcher().putExtra("google.message_id", "m1"));
        main = lastStarted(splash);
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertEquals("m1", main.getStringExtra("google.message_id"));
    }

    @Test
    public void newTokenRenewsTheSubscriptions() {
        AppDriver.startApp();
        String oldToken = NotificationService.getLastToken(app);
        boolean[] done = {false};
        ServiceInterface.subscribe(app, "156", oldToken, 1, -1, -1, new RunnableResponse<Void>() {
            @Override
            public void success(Void v) {
                done[0] = true;
            }
        });
        AppDriver.waitFor("the subscription", () -> done[0]);

        // Google hands the device a new token
        String newToken = "nuovo-token-" + System.nanoTime();
        app.getSharedPreferences("com.google.firebase.messaging.standin", Context.MODE_PRIVATE).edit().putString("token", newToken).commit();
        Robolectric.buildService(NotificationService.class).create().get().onNewToken(newToken);
        assertEquals(newToken, FirebaseMessaging.getInstance().getToken().getResult());

        AppDriver.startApp();
        AppDriver.waitFor("the token renewed", () -> newToken.equals(NotificationService.getLastToken(app)));
        List<NewsSubscription> found = new ArrayList<>();
        ServiceInterface.subscriptions(app, newToken, new RunnableResponse<ArrayList<NewsSubscription>>() {
            @Override
            public void success(ArrayList<NewsSubscription> list) {
                found.addAll(list);
            }
        });
        AppDriver.waitFor("the subscriptions of the new token", () -> found.size() == 1);
        assertEquals("Avvisi", found.get(0).Categoria);
    }

    private static RemoteMessage push(String tipo, String title, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("Tipo", tipo);
        data.put("Title", title);
        data.put("Body", body);
        return new RemoteMessage("stub-server", data, new RemoteMessage.Notification(title, body));
    }

    private Notification last() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** The messages of the dialogs shown (the home screen shows its download progress over the alert). */
    private static List<String> alerts() {
        List<String> messages = new ArrayList<>();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.widget.TextView m = d.findViewById(android.R.id.message);
            if (m != null) messages.add(m.getText().toString());
        }
        return messages;
    }

    /** Taps the notification: its intent is sent; the activity it brings to the front (the top of the stack it builds). */
    private Intent tap(Notification n) {
        try {
            n.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        AppDriver.idle();
        return front(RuntimeEnvironment.getApplication());
    }

    private static Intent lastStarted(Activity from) {
        Intent started = shadowOf(from).peekNextStartedActivity() != null ? front(from) : front(RuntimeEnvironment.getApplication());
        assertNotNull("nothing started", started);
        return started;
    }

    /** The activity started last (the top one of a stack started at once); the others are dropped. */
    private static Intent front(Object from) {
        org.robolectric.shadows.ShadowContextWrapper shadow = from instanceof Activity ? shadowOf((Activity) from) : shadowOf((Application) from);
        Intent front = shadow.getNextStartedActivity();
        while (shadow.getNextStartedActivity() != null) {
            // the parents under it
        }
        assertNotNull("nothing started", front);
        return front;
    }
}
