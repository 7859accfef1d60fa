/*
 * Robolectric tests of the utenze screens reached from the login: the list of two utenze, the
 * first one's detail, its superfici and contenitori lists, and a contenitore's map marker, camera
 * and photo dialog. They also cover Gson parsing of detail responses and a contenitore opened
 * without its detail. Two tests recreate an activity mid-request, as a rotation would. They check
 * that progress dialogs neither pile up nor linger, and that a failed photo load ends in an error
 * dialog.
 */
package it.obsatix.areariservata;

import static it.obsatix.areariservata.AreaRiservataDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;
import java.util.List;

import it.datamove.obsatix.AppDriver;
import it.obsatix.areariservata.activities.ActivityDettaglioContenitore;
import it.obsatix.areariservata.activities.ActivityDettaglioUtenza;
import it.obsatix.areariservata.activities.ActivityListaUtenze;
import it.obsatix.areariservata.models.DettaglioUtenzaResponse;
import stubserver.StubServer;

/** Jobs 24-26: utenze and their detail, superfici, contenitori with map and photo. */
@RunWith(RobolectricTestRunner.class)
public class UtenzeTest {

    @Before
    public void resetServer() {
        StubServer.start();
        StubServer.reset();
    }

    /** Login, Riepilogo, Utenze, the first utenza's detail. */
    private static Activity dettaglioPrimaUtenza() {
        Activity utenze = utenze();
        // The whole list is compared, in order, before the tap, so a change in the stub's utenze
        // fails here rather than in the screens behind it.
        List<List<String>> rows = rows(list(utenze, 2));
        assertEquals(Arrays.asList(
                Arrays.asList("Via Roma 10, Borgo Verde", "Attiva", "Domestica"),
                Arrays.asList("Via Garibaldi 3, Borgo Verde", "Attiva", "Non domestica")), rows);
        tapRow(list(utenze, 2), 0);
        return AppDriver.next(utenze);
    }

    @Test
    public void utenzeListAndDetail() {
        Activity dettaglio = dettaglioPrimaUtenza();
        assertEquals(ActivityDettaglioUtenza.class, dettaglio.getClass());
        List<String> texts = AppDriver.texts(dettaglio);
        // Each string must equal one view's whole text; the last is the app's own yes string, read
        // from the activity's resources.
        for (String s : Arrays.asList("Domestica, 3 componenti", "Via Roma 10, Borgo Verde", "3", "95", "365",
                dettaglio.getString(R.string.si))) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
    }

    /** A device whose type is described in words, as every other Descrizione of the detail. */
    @Test
    public void aDetailWithADeviceParses() {
        // Tipo arrives as a nested object with Id and Descrizione; the parse must accept that
        // shape and keep Codice.
        DettaglioUtenzaResponse dettaglio = new Gson().fromJson("{\"Id\": 5001, \"Dispositivi\": [{\"Id\": 1, \"Codice\": \"D-1\","
                + " \"Tipo\": {\"Id\": 2, \"Descrizione\": \"Chiave elettronica\"}}]}", DettaglioUtenzaResponse.class);
        assertEquals("D-1", dettaglio.getDispositivi().get(0).getCodice());
    }

    @Test
    public void superfici() {
        Activity dettaglio = dettaglioPrimaUtenza();
        AppDriver.click(dettaglio.findViewById(R.id.button_superfici));
        Activity superfici = AppDriver.next(dettaglio);
        // Each row holds one surface's cells in display order: its name, followed by label and
        // value pairs.
        assertEquals(Arrays.asList(
                Arrays.asList("Abitazione", "Superficie (m²)", "80", "Superficie assoggettata (m²)", "80", "Applicazione tariffa", "100%"),
                Arrays.asList("Cantina", "Superficie (m²)", "15", "Superficie assoggettata (m²)", "7", "Applicazione tariffa", "50%")),
                rows(list(superfici, 2)));
    }

    /** In the start command's graphics mode, where the photo is really decoded from the downloaded file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void contenitoriDetailMapAndPhoto() {
        Activity dettaglio = dettaglioPrimaUtenza();
        AppDriver.click(dettaglio.findViewById(R.id.button_contenitori));
        Activity contenitori = AppDriver.next(dettaglio);
        List<List<String>> rows = rows(list(contenitori, 3));
        // Only the first row is compared cell by cell; the other two are just counted.
        assertEquals(Arrays.asList("Bidone indifferenziato 120 L", "Matricola", "M-9001", "Tag", "E200-9001", "Data associazione", "10/02/2020"), rows.get(0));
        assertEquals(3, rows.size());
        tapRow(list(contenitori, 3), 0);
        Activity contenitore = AppDriver.next(contenitori);
        assertEquals(ActivityDettaglioContenitore.class, contenitore.getClass());

        // AppDriver.map reaches the map through the activity's fragment manager; the marker and
        // camera checked below are what the screen set on it.
        GoogleMap map = AppDriver.map(((FragmentActivity) contenitore).getSupportFragmentManager());
        Marker marker = map.getMarkers().get(0);
        assertEquals(45.47055, marker.getPosition().latitude, 1e-9);
        assertEquals(9.19055, marker.getPosition().longitude, 1e-9);
        // Zoom is compared exactly, while the coordinates allow 1e-9 for floating point.
        assertEquals(18f, map.getCameraPosition().zoom, 0f);

        // onCreateOptionsMenu is called directly on a RoboMenu so that the photo item's visibility
        // can be read.
        Menu menu = new RoboMenu(contenitore);
        contenitore.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_foto).isVisible());
        shadowOf(contenitore).clickMenuItem(R.id.action_foto);
        Dialog foto = fragmentDialog(contenitore, "fragment_photo");
        ImageView image = foto.findViewById(R.id.image);
        // The photo is downloaded and decoded asynchronously, so the test waits for the drawable
        // before reading its bitmap.
        AppDriver.waitFor("the photo", () -> image.getDrawable() != null);
        Bitmap photo = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(200, photo.getWidth());
        assertEquals(240, photo.getHeight());
        // The pixel at (100, 120) is the centre of the 200 by 240 image and is compared as a full
        // ARGB value.
        assertEquals(0xFF6D4C41, photo.getPixel(100, 120)); // stubs/files/contenitore.png
    }

    /** A container without its detail: no map and no photo action. */
    @Test
    public void aContainerWithoutItsDetailHasNoMapAndNoPhoto() {
        // riepilogo() performs the login first; the contenitore screen is then built directly from
        // an intent, not reached by taps.
        riepilogo();
        // Only Id and DataAssociazione are set, so every other field stays at Gson's default for a
        // missing key.
        DettaglioUtenzaResponse.Contenitore senzaDettaglio = new Gson().fromJson("{\"Id\": 1, \"DataAssociazione\": \"2020-02-10T00:00:00\"}",
                DettaglioUtenzaResponse.Contenitore.class);
        Activity contenitore = Robolectric.buildActivity(ActivityDettaglioContenitore.class,
                new Intent().putExtra(ActivityDettaglioContenitore.ARG_CONTENITORE, senzaDettaglio)).setup().get();
        assertEquals(View.GONE, contenitore.findViewById(R.id.map).getVisibility());
        Menu menu = new RoboMenu(contenitore);
        contenitore.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_foto).isVisible());
    }

    /** The device rotated while the photo loads, and the load fails: the session has ended meanwhile. */
    @Test
    public void aRotationWhileThePhotoLoadsShowsOneErrorAndNoProgress() {
        Activity dettaglio = dettaglioPrimaUtenza();
        AppDriver.click(dettaglio.findViewById(R.id.button_contenitori));
        Activity contenitori = AppDriver.next(dettaglio);
        tapRow(list(contenitori, 3), 0);
        ActivityController<ActivityDettaglioContenitore> controller =
                Robolectric.buildActivity(ActivityDettaglioContenitore.class, shadowOf(contenitori).getNextStartedActivity()).setup();
        StubServer.reset(); // the server forgets every access and refresh token
        shadowOf(controller.get()).clickMenuItem(R.id.action_foto);
        // The photo fragment must be shown before the recreate, so that the load is under way when
        // the rotation happens.
        fragmentDialog(controller.get(), "fragment_photo");
        controller.recreate();
        AppDriver.waitFor("the photo dialog to close", () -> controller.get().getSupportFragmentManager().findFragmentByTag("fragment_photo") == null);
        settle();
        // Zero progress dialogs after settling shows that the one opened for the photo was
        // dismissed despite the recreate.
        assertEquals(0, progressShowing());
        assertEquals("Errore", AppDriver.texts(AppDriver.dialog()).get(0));
    }

    /** The device rotated while the utenze load: one progress dialog, then the list with none left. */
    @Test
    public void aRotationWhileTheUtenzeLoadLeavesOneProgressDialog() {
        Activity riepilogo = riepilogo();
        AppDriver.waitFor("the soggetto", () -> AppDriver.texts(riepilogo).contains("Mario Rossi"));
        AppDriver.click(riepilogo.findViewById(R.id.button_utenze));
        // Holding the stub before setup keeps the list request unanswered across the recreate, so
        // exactly one progress dialog must be counted then, not one per instance.
        StubServer.setHeld(true);
        ActivityController<ActivityListaUtenze> controller =
                Robolectric.buildActivity(ActivityListaUtenze.class, shadowOf(riepilogo).getNextStartedActivity()).setup();
        controller.recreate(); // before the answer comes
        assertEquals(1, progressShowing());
        // Releasing the stub lets the answer arrive; the list must then fill with two rows and the
        // progress dialog must close.
        StubServer.setHeld(false);
        list(controller.get(), 2);
        settle();
        assertEquals(0, progressShowing());
    }
}
