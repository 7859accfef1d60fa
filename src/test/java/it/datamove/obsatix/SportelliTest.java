/*
 * Drives the Sportelli screen through two comuni picked from its list. For one with an office it
 * checks the address, the hours and a map pin on which the camera is centred. After the edit
 * button, a comune with no office must show the fallback message and hide the office container and
 * the map.
 */
package it.datamove.obsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: Sportelli, the office of a comune from sportelli2021.json, and the message where there is none. */
@RunWith(RobolectricTestRunner.class)
public class SportelliTest {

    @Test
    public void officeOfTheComuneOrTheFallbackMessage() {
        Activity sportelli = AppDriver.openTile(R.id.b6);

        AppDriver.clickItem(sportelli, "Comune di Borgo Verde");
        assertEquals("Via Garibaldi 12 (Municipio, piano terra)\nBorgo Verde", AppDriver.text(sportelli, R.id.sede));
        assertEquals("Lunedì 9:00 - 12:30\nMercoledì 14:30 - 17:30\nSabato 9:00 - 12:00\n", AppDriver.text(sportelli, R.id.orario));
        // The map sits inside the fragment in fragment_container, so it is reached through that
        // fragment's child manager, not the activity's.
        Fragment sportello = ((FragmentActivity) sportelli).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        GoogleMap map = AppDriver.map(sportello.getChildFragmentManager());
        Marker pin = map.getMarkers().get(0);
        assertEquals(new LatLng(45.4698, 9.1896), pin.getPosition());
        assertEquals("Borgo Verde", pin.getTitle());
        // Equal target and pin position means the map was also moved onto the office, not only
        // marked.
        assertEquals(pin.getPosition(), map.getCameraPosition().target);

        // The edit button brings the comune list back, so the second choice happens in the same
        // activity.
        AppDriver.click(sportelli.findViewById(R.id.buttonEditComune));
        AppDriver.clickItem(sportelli, "Comune di Monte Alto");
        assertTrue(AppDriver.text(sportelli, R.id.informazioni).startsWith("Nel vostro Comune non è presente lo sportello"));
        // With no office both views must be gone, not left showing the previous comune's data.
        assertEquals(View.GONE, sportelli.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, sportelli.findViewById(R.id.map).getVisibility());
    }
}
