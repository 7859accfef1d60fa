package it.datamove.obsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 9: Vicino a te, from a GPS fix to the comune and via, and its sections. */
@RunWith(RobolectricTestRunner.class)
public class VicinoATeTest {

    @Test
    public void fixFindsComuneAndViaAndOpensTheNearbySections() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location viaRoma = new Location(LocationManager.GPS_PROVIDER);
        viaRoma.setLatitude(45.4705);
        viaRoma.setLongitude(9.1905);
        shadowOf(locationManager).simulateLocation(viaRoma);

        Activity main = AppDriver.startApp();
        AppDriver.click(main.findViewById(R.id.b7));
        Activity zona = AppDriver.next(main);
        TextView location = zona.findViewById(R.id.location);
        AppDriver.waitFor("the reverse geocoding", () -> location.getText().toString().equals("Borgo Verde\nVia Roma"));

        // under 1000 m there is one area of containers (Via Roma, ~60 m) and one ecocentro (~660 m): each opens at once
        Steps.tapRow(zona, "Contenitori stradali");
        Activity vicini = AppDriver.next(zona);
        assertEquals(ActivityContenitoriStradaliVicini.class, vicini.getClass());
        assertEquals(1002, shadowOf(vicini).getNextStartedActivity().getIntExtra("IDAREA", -1));

        Steps.tapRow(zona, "Ecocentro");
        Activity ecocentri = AppDriver.next(zona);
        assertEquals(ActivityIsoleEcologicheVicine.class, ecocentri.getClass());
        assertEquals(1001, shadowOf(ecocentri).getNextStartedActivity().getIntExtra("IDAREA", -1));

        Steps.tapRow(zona, "Calendario raccolte");
        Intent calendario = shadowOf(zona).getNextStartedActivity();
        assertEquals(ActivityCalendario.class.getName(), calendario.getComponent().getClassName());
        assertEquals(1, calendario.getIntExtra("IDC", -1));
        assertEquals(101, calendario.getIntExtra("IDVIA", -1));
    }

    @Test
    public void refusedPermissionShowsTheMessage() {
        Activity main = AppDriver.startApp();
        AppDriver.click(main.findViewById(R.id.b7));
        Activity zona = AppDriver.next(main);
        String[] asked = shadowOf(zona).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        zona.onRequestPermissionsResult(shadowOf(zona).getLastRequestedPermission().requestCode, asked, refused);
        AppDriver.idle();

        assertTrue(Steps.dialog().isShowing());
        assertTrue(Steps.texts(Steps.dialog()).contains(zona.getString(R.string.permesso_gps_mancante)));
    }
}
