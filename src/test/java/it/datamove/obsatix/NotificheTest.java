/*
 * Records three pushes on StubServer under this device's token. It then opens the app with the
 * NOTIFICATION extra and checks that the notifications screen splits them into two tabs by Tipo.
 * The launcher leads to the home screen, which starts the notifications screen itself, so next is
 * called twice. Both lists are filled before either tab is chosen, and switching tabs swaps which
 * container is visible.
 */
package it.datamove.obsatix;

import static it.datamove.obsatix.AppDriver.next;
import static it.datamove.obsatix.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

/** Job 15: the app opened with extra NOTIFICATION -> Notifiche: Servizi (Tipo 2, 3) and News (Tipo 1) tabs, newest first. */
@RunWith(RobolectricTestRunner.class)
public class NotificheTest {

    @Test
    public void pushesSentToThisDeviceUnderTheirTabs() {
        StubServer.start();
        // The token is the one this device uses, so the pushes recorded under it are the ones the
        // screen fetches.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        StubServer.recordPush(token, 2, "Domani raccolta carta");
        StubServer.recordPush(token, 1, "Nuovo calendario");
        StubServer.recordPush(token, 3, "Vetro spostato a giovedì");

        Activity main = next(AppDriver.start(AppDriver.launcher().putExtra("NOTIFICATION", "1")));
        Activity notifiche = next(main);
        ListView servizi = notifiche.findViewById(R.id.fragment_container_servizi).findViewById(R.id.list);
        ListView news = notifiche.findViewById(R.id.fragment_container_news).findViewById(R.id.list);
        waitFor("the notifications", () -> servizi.getAdapter() != null && news.getAdapter() != null);
        // Tipo 2 was recorded before Tipo 3 but is listed second, newest first.
        assertEquals(Arrays.asList("Vetro spostato a giovedì", "Domani raccolta carta"),
                Arrays.asList(text(servizi, 0), text(servizi, 1)));
        assertEquals(1, news.getAdapter().getCount());
        assertEquals("Nuovo calendario", text(news, 0));
        // The news container starts invisible yet its list is already filled, so it can be read
        // before the tab is chosen.
        assertEquals(View.INVISIBLE, notifiche.findViewById(R.id.fragment_container_news).getVisibility());

        AppDriver.clickText(notifiche.findViewById(R.id.tabs), "News");
        assertEquals(View.VISIBLE, notifiche.findViewById(R.id.fragment_container_news).getVisibility());
        assertEquals(View.INVISIBLE, notifiche.findViewById(R.id.fragment_container_servizi).getVisibility());
    }

    /**
     * Builds the row at that position with getView and reads its testo field.
     */
    private static String text(ListView list, int position) {
        return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.testo)).getText().toString();
    }
}
