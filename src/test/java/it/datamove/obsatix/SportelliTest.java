package it.datamove.obsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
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
        Activity main = AppDriver.startApp();
        AppDriver.click(main.findViewById(R.id.b6));
        Activity sportelli = AppDriver.next(main);

        Steps.tapRow(sportelli, "Comune di Borgo Verde");
        assertEquals("Via Garibaldi 12 (Municipio, piano terra)\nBorgo Verde", text(sportelli, R.id.sede));
        assertEquals("Lunedì 9:00 - 12:30\nMercoledì 14:30 - 17:30\nSabato 9:00 - 12:00\n", text(sportelli, R.id.orario));
        Fragment sportello = ((FragmentActivity) sportelli).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        SupportMapFragment f = (SupportMapFragment) sportello.getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        f.getMapAsync(m -> map[0] = m);
        AppDriver.idle();
        Marker pin = map[0].getMarkers().get(0);
        assertEquals(new LatLng(45.4698, 9.1896), pin.getPosition());
        assertEquals("Borgo Verde", pin.getTitle());
        assertEquals(pin.getPosition(), map[0].getCameraPosition().target);

        AppDriver.click(sportelli.findViewById(R.id.buttonEditComune));
        Steps.tapRow(sportelli, "Comune di Monte Alto");
        assertTrue(text(sportelli, R.id.informazioni).startsWith("Nel vostro Comune non è presente lo sportello"));
        assertEquals(View.GONE, sportelli.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, sportelli.findViewById(R.id.map).getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
