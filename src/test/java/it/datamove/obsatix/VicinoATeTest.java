package it.datamove.obsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 9: Vicino a te, from a GPS fix to the comune and via, and its sections. */
@RunWith(RobolectricTestRunner.class)
public class VicinoATeTest {

    @Test
    public void fixFindsComuneAndViaAndOpensTheNearbySections() {
        AppDriver.gpsFix(45.4705, 9.1905); // Via Roma, Borgo Verde
        Activity zona = AppDriver.openTile(R.id.b7);
        TextView location = zona.findViewById(R.id.location);
        AppDriver.waitFor("the reverse geocoding", () -> location.getText().toString().equals("Borgo Verde\nVia Roma"));

        // under 1000 m there is one area of containers (Via Roma, ~60 m) and one ecocentro (~660 m): each opens at once
        AppDriver.clickItem(zona, "Contenitori stradali");
        Activity vicini = AppDriver.next(zona);
        assertEquals(ActivityContenitoriStradaliVicini.class, vicini.getClass());
        assertEquals(1002, shadowOf(vicini).getNextStartedActivity().getIntExtra("IDAREA", -1));

        AppDriver.clickItem(zona, "Ecocentro");
        Activity ecocentri = AppDriver.next(zona);
        assertEquals(ActivityIsoleEcologicheVicine.class, ecocentri.getClass());
        assertEquals(1001, shadowOf(ecocentri).getNextStartedActivity().getIntExtra("IDAREA", -1));

        AppDriver.clickItem(zona, "Calendario raccolte");
        Intent calendario = shadowOf(zona).getNextStartedActivity();
        assertEquals(ActivityCalendario.class.getName(), calendario.getComponent().getClassName());
        assertEquals(1, calendario.getIntExtra("IDC", -1));
        assertEquals(101, calendario.getIntExtra("IDVIA", -1));

        // back from the sections, the screen follows the device again
        AppDriver.comeBack(zona);
        AppDriver.gpsFix(45.468, 9.195); // Via Garibaldi
        AppDriver.waitFor("the new position", () -> location.getText().toString().equals("Borgo Verde\nVia Garibaldi"));
    }

    /** The first lookup answers while the user is in another app: the sections are there on return. */
    @Test
    public void answerWhileAwayShowsTheSections() {
        AppDriver.gpsFix(45.4705, 9.1905);
        Activity main = AppDriver.startApp();
        StubServer.setHeld(true);
        AppDriver.click(main.findViewById(R.id.b7));
        Activity zona = AppDriver.next(main);
        AppDriver.goHome(zona);
        StubServer.setHeld(false);
        AppDriver.waitAnswers();
        AppDriver.comeBack(zona);
        assertNotNull("no sections", zona.findViewById(R.id.list));
    }

    @Test
    public void refusedPermissionShowsTheMessage() {
        Activity zona = AppDriver.openTile(R.id.b7);
        String[] asked = shadowOf(zona).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        zona.onRequestPermissionsResult(shadowOf(zona).getLastRequestedPermission().requestCode, asked, refused);
        AppDriver.idle();

        assertTrue(AppDriver.dialog().isShowing());
        assertTrue(AppDriver.texts(AppDriver.dialog()).contains(zona.getString(R.string.permesso_gps_mancante)));
    }
}
