/*
 * Checks two DataManager queries against the data the app downloads when it starts: readVie and
 * readAree. Each test first starts the app through AppDriver so the store is filled, then takes
 * the DataManager singleton. The helpers describe and ids reduce results to plain strings or ids,
 * so the order of each list is part of every assertion.
 */
package it.datamove.obsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.datamove.obsatix.realmobjects.Area;
import it.datamove.obsatix.realmobjects.Via;

/** The store rules jobs 4, 6 and 9 rest on, on the data the app downloads: readVie's zone copies, readAree's distance filter and order. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerRulesTest {

    @Test
    public void readVieGivesOneDetachedCopyPerZone() {
        Activity main = AppDriver.startApp();
        DataManager data = DataManager.getInstance();

        // For comune 1, street 101 comes back once per zone, each copy with its zona and flagged
        // duplicate. Streets without zones come back once, with zona null. Passing true drops 103
        // from the list.
        assertEquals(Arrays.asList("101 A true", "101 B true", "102 null false", "103 null false"), describe(data.readVie(main, 1, false)));
        assertEquals(Arrays.asList("101 A true", "101 B true", "102 null false"), describe(data.readVie(main, 1, true)));
        // "*" stands for the street without a zone
        assertEquals(Arrays.asList("201 null true", "201 Nord true", "202 null false"), describe(data.readVie(main, 2, false)));
        // An unknown comune gives null, not an empty list, so callers must check for null before
        // iterating.
        assertNull(data.readVie(main, 99, false));

        // the copies leave the stored street as it was
        Via stored = data.searchVia(main, 1, "Via Roma");
        // searchVia returns the stored street: its zona is still null and it is not flagged
        // duplicate. It still holds both zone names in getDescrizione, so readVie's per-zone
        // entries are separate objects.
        assertNull(stored.getZona());
        assertFalse(stored.isDuplicate());
        assertEquals(Arrays.asList("A", "B"), new ArrayList<>(stored.getDescrizione()));
    }

    @Test
    public void readAreeKeepsAreasUnder1000MetresNearestFirst() {
        Activity main = AppDriver.startApp();
        DataManager data = DataManager.getInstance();
        // Two points near different areas: from viaRoma area 1002 is nearest, from ecocentro area
        // 1001 is, and the result order flips between them.
        Location viaRoma = new Location("gps");
        viaRoma.setLatitude(45.4705);
        viaRoma.setLongitude(9.1905);
        Location ecocentro = new Location("gps");
        ecocentro.setLatitude(45.4665);
        ecocentro.setLongitude(9.1855);

        // 1002 ~60 m, 1001 ~660 m; 1003 (~1.9 km) and the other comuni's areas are left out
        assertEquals(Arrays.asList(1002, 1001), ids(data.readAree(main, -1, -1, -1, -1, viaRoma)));
        assertEquals(Arrays.asList(1001, 1002), ids(data.readAree(main, -1, -1, -1, -1, ecocentro)));
        // With 2 as the fourth argument, only 1002 is left of the two nearby areas.
        assertEquals(Arrays.asList(1002), ids(data.readAree(main, -1, -1, -1, 2, viaRoma)));
        // A Location with no coordinates set sits at latitude and longitude zero, far from every
        // area, so nothing falls within the distance.
        assertTrue(data.readAree(main, -1, -1, -1, -1, new Location("gps")).isEmpty());
    }

    /**
     * Writes each Via as "id zona duplicate"; a null zona prints as the word null.
     */
    private static List<String> describe(List<Via> vie) {
        List<String> out = new ArrayList<>();
        for (Via v : vie) out.add(v.getIDVia() + " " + v.getZona() + " " + v.isDuplicate());
        return out;
    }

    private static List<Integer> ids(List<Area> aree) {
        List<Integer> out = new ArrayList<>();
        for (Area a : aree) out.add(a.getIDAreaRaccolta());
        return out;
    }
}
