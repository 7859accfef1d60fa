/*
 * Opens the Opzioni tile, clicks each of the five entries in turn and checks the class of the
 * activity each one starts. Entries and screens are parallel arrays matched by index, so their
 * order must stay in step. The info menu item opens a dialog whose WebView loads the terms page
 * from the app's assets.
 */
package it.datamove.obsatix;

import static it.datamove.obsatix.AppDriver.clickItem;
import static it.datamove.obsatix.AppDriver.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.obsatix.areariservata.activities.ActivityAreaRiservata;

/** Job 11: Opzioni tile -> each of the five entries opens its screen; Informazioni shows the subscriptions' terms. */
@RunWith(RobolectricTestRunner.class)
public class OpzioniTest {

    @Test
    public void eachEntryOpensItsScreenAndInfoShowsTheTerms() {
        Activity opzioni = AppDriver.openTile(R.id.b9);
        ListView list = opzioni.findViewById(R.id.list);
        String[] entries = {"Profilo utente", "Area riservata", "Sottoscrizioni news", "Sottoscrizioni servizi", "Notifiche ricevute"};
        Class<?>[] screens = {ActivityRegistrazione.class, ActivityAreaRiservata.class, ActivityListaSubscriptions.class,
                ActivityListaServiziSubscriptions.class, ActivityNotifiche.class};
        for (int i = 0; i < entries.length; i++) {
            clickItem(list, entries[i]);
            // The entry name is the failure message, so a mismatch names the entry. next reads the
            // activity started from the same opzioni screen after each click.
            assertEquals(entries[i], screens[i], next(opzioni).getClass());
        }

        shadowOf(opzioni).clickMenuItem(R.id.action_info);
        AppDriver.idle();
        WebView page = AppDriver.find(AppDriver.dialog(), WebView.class);
        assertEquals("file:///android_asset/eula_sottoscrizioni.html", shadowOf(page).getLastLoadedUrl());
    }
}
