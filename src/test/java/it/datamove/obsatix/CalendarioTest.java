package it.datamove.obsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import it.datamove.differenziatisdk.models.CalendarioGiorno;
import it.datamove.differenziatisdk.models.CalendarioGiornoSingolo;

/** Job 4: Calendario, from the comune to 30 days of collections; the choice kept in the profile. */
@RunWith(RobolectricTestRunner.class)
public class CalendarioTest {

    @Test
    public void comuneNoteViaThenThirtyDaysWithIcons() {
        Activity calendario = AppDriver.openTile(R.id.b2);

        AppDriver.clickItem(calendario, "Comune di Borgo Verde");
        assertTrue(AppDriver.text(calendario, R.id.descrizione).startsWith("A Borgo Verde la raccolta"));
        AppDriver.click(calendario.findViewById(R.id.buttonContinue));
        // Via Roma once per zone (A, B); Via Dante is out of service
        assertEquals(Arrays.asList("Via Roma, Borgo Verde", "Via Roma, Borgo Verde", "Via Garibaldi, Borgo Verde"), AppDriver.rows(calendario));
        AppDriver.clickItem(calendario, "Via Roma, Borgo Verde");

        assertEquals("Via Roma, Borgo Verde", AppDriver.text(calendario, R.id.via));
        Set<String> servizi = days(calendario, DayOfWeek.TUESDAY);
        assertEquals(new HashSet<>(Arrays.asList("Raccolta Carta", "Raccolta Plastica", "Raccolta Vetro", "Raccolta Organico",
                "Raccolta Indifferenziato")), servizi);
    }

    /** The comune and via saved in the profile (as Profilo writes them) open the calendar of that via and zone. */
    @Test
    public void profileChoiceLeadsToItsViaAndZone() {
        Activity main = AppDriver.startApp();
        main.getSharedPreferences(main.getPackageName() + "_profile", Context.MODE_PRIVATE).edit()
                .putInt("idcliente", 1).putInt("idvia", 101).putString("viadesc", "B").commit();
        AppDriver.click(main.findViewById(R.id.b2));
        Activity calendario = AppDriver.next(main);

        assertEquals("Comune di Borgo Verde", AppDriver.text(calendario, R.id.comune));
        AppDriver.click(calendario.findViewById(R.id.buttonContinue));
        days(calendario, DayOfWeek.WEDNESDAY);
    }

    /** A rotation keeps the comune and the via chosen, and their calendar. */
    @Test
    public void choiceSurvivesARotation() {
        Activity calendario = AppDriver.openTile(R.id.b2);
        AppDriver.clickItem(calendario, "Comune di Borgo Verde");
        AppDriver.click(calendario.findViewById(R.id.buttonContinue));
        AppDriver.clickItem(calendario, "Via Roma, Borgo Verde");

        Activity rotated = AppDriver.rotate(calendario);
        assertEquals("Comune di Borgo Verde", AppDriver.text(rotated, R.id.comune));
        assertEquals("Via Roma, Borgo Verde", AppDriver.text(rotated, R.id.via));
        days(rotated, DayOfWeek.TUESDAY);
    }

    /**
     * Waits for the calendar and checks it: days from today for 30 days, each service with its icon, and "Raccolta Carta"
     * only on the zone's day. Returns the services listed.
     */
    private static Set<String> days(Activity calendario, DayOfWeek cartaDay) {
        ListView list = calendario.findViewById(R.id.list);
        AppDriver.waitFor("the calendar", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        LocalDate today = LocalDate.now();
        Set<String> servizi = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            CalendarioGiorno giorno = (CalendarioGiorno) adapter.getItem(i);
            LocalDate day = LocalDate.parse(giorno.data.substring(0, 10));
            assertFalse(day.isBefore(today) || day.isAfter(today.plusDays(30)));
            for (CalendarioGiornoSingolo s : giorno.calendariSingoli) {
                servizi.add(s.Servizio);
                if (s.Servizio.equals("Raccolta Carta")) assertEquals(cartaDay, day.getDayOfWeek());
            }
            ViewGroup rows = adapter.getView(i, null, list).findViewById(R.id.descrizione);
            assertEquals(giorno.calendariSingoli.size(), rows.getChildCount());
            for (int r = 0; r < rows.getChildCount(); r++) {
                assertNotNull(((ImageView) rows.getChildAt(r).findViewById(R.id.icon)).getDrawable());
            }
        }
        assertTrue(servizi.contains("Raccolta Carta"));
        return servizi;
    }
}
