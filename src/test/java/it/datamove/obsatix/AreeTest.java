package it.datamove.obsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** Jobs 5, 6 and 7: Ecocentri and Contenitori stradali down to the area detail (ActivityArea). */
@RunWith(RobolectricTestRunner.class)
public class AreeTest {

    /** Jobs 5 and 7: the comune's one ecocentro opens at once, with its map, address, notes, hours and categories. */
    @Test
    public void ecocentroOfTheComuneWithItsDetail() {
        Activity ecocentri = AppDriver.openTile(R.id.b3);
        AppDriver.clickItem(ecocentri, "Comune di Borgo Verde");
        Intent started = shadowOf(ecocentri).peekNextStartedActivity();
        assertEquals(1001, started.getIntExtra("IDAREA", -1));

        Activity area = AppDriver.next(ecocentri);
        assertEquals("Dettaglio EcoCentro", ((AppCompatActivity) area).getSupportActionBar().getSubtitle());
        Marker marker = marker(area, new LatLng(45.466, 9.185));
        assertEquals("Ecocentro Borgo Verde", marker.getTitle());
        List<String> rows = AppDriver.rows(area);
        assertEquals(4, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Indirizzi | Ecocentro Borgo Verde") && rows.get(0).contains("Via dell'Industria 5"));
        assertEquals("Note | Accesso con tessera sanitaria dei residenti.", rows.get(1));
        assertTrue(rows.get(2), rows.get(2).startsWith("Orari") && rows.get(2).contains("Orario invernale") && rows.get(2).contains("08:30"));
        assertEquals("Rifiuti conferibili | Carta\nPlastica\nVetro", rows.get(3));
    }

    /** Job 6: comune, waste category, the areas with that container (no ecocentro), then the chosen area. */
    @Test
    public void contenitoriStradaliByCategory() {
        Activity stradali = AppDriver.openTile(R.id.b4);
        AppDriver.clickItem(stradali, "Comune di Borgo Verde");
        assertEquals(Arrays.asList("Carta", "Plastica", "Vetro", "Organico", "Indumenti usati"), AppDriver.rows(stradali));
        AppDriver.clickItem(stradali, "Vetro");
        List<String> aree = AppDriver.rows(stradali);
        assertEquals(aree.toString(), 2, aree.size());
        assertTrue(aree.get(0).startsWith("Isola ecologica Via Roma") && aree.get(1).startsWith("Isola ecologica Parco Nord"));
        AppDriver.clickItem(stradali, "Isola ecologica Parco Nord");

        Activity area = AppDriver.next(stradali);
        assertEquals("Dettaglio Contenitore", ((AppCompatActivity) area).getSupportActionBar().getSubtitle());
        marker(area, new LatLng(45.485, 9.205));
        assertTrue(AppDriver.rows(area).get(0).contains("Viale del Parco 2"));
    }

    /** The slip mended in onSaveInstanceState: a rotated ActivityArea keeps its area. */
    @Test
    public void areaSurvivesARotation() {
        AppDriver.startApp();
        ActivityController<ActivityArea> controller = Robolectric.buildActivity(ActivityArea.class,
                new Intent().putExtra("IDAREA", 1002)).setup();
        controller.recreate();
        AppDriver.idle();
        assertFalse(controller.get().isFinishing());
        marker(controller.get(), new LatLng(45.471, 9.1912));
    }

    /** An area no longer in the store (the lists changed since it was listed): the screen closes, and its map, ready after, stays empty. */
    @Test
    public void areaNotFoundClosesTheScreen() {
        AppDriver.startApp();
        ActivityController<ActivityArea> controller = Robolectric.buildActivity(ActivityArea.class,
                new Intent().putExtra("IDAREA", 9999)).setup();
        AppDriver.idle();
        assertTrue(controller.get().isFinishing());
        assertEquals(0, AppDriver.map(controller.get().getSupportFragmentManager()).getMarkers().size());
    }

    /** The map of ActivityArea: one marker at the area's first container, the camera on it. */
    private static Marker marker(Activity area, LatLng at) {
        GoogleMap map = AppDriver.map(((FragmentActivity) area).getSupportFragmentManager());
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(at, marker.getPosition());
        assertEquals(at, map.getCameraPosition().target);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
        return marker;
    }
}
