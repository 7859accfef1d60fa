/*
 * Robolectric tests of the svuotamenti list of the first utenza, reached from the login through
 * the utenze screens. They check the year and month spinners, pages of 50 rows added on each
 * scroll to the end, and the count and no-data labels. They also check that paging adds every row
 * once and stops after the last page.
 */
package it.obsatix.areariservata;

import static it.obsatix.areariservata.AreaRiservataDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import it.datamove.obsatix.AppDriver;
import stubserver.StubServer;

/** Job 27: svuotamenti with year and month filters, 50 a page on scroll, the count and the no-data label. */
@RunWith(RobolectricTestRunner.class)
public class SvuotamentiTest {

    /**
     * Read once when the class loads; the filter test expects its March rows in the year before
     * this one.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void resetServer() {
        StubServer.start();
        StubServer.reset();
    }

    /** Login, Utenze, the first utenza (5001), Svuotamenti. */
    private static Activity svuotamenti() {
        Activity utenze = utenze();
        tapRow(list(utenze, 2), 0);
        Activity dettaglio = AppDriver.next(utenze);
        AppDriver.click(dettaglio.findViewById(R.id.button_svuotamenti));
        return AppDriver.next(dettaglio);
    }

    /** The count the label shows, once the list has settled on exactly that many rows. */
    private static int count(Activity a) {
        TextView label = a.findViewById(R.id.label_svuotamenti);
        AppDriver.waitFor("the count", () -> label.getVisibility() == View.VISIBLE);
        // The number is the label text up to its first space: a label "137 ..." gives 137, and a
        // label that does not start with a number throws NumberFormatException.
        return Integer.parseInt(label.getText().toString().split(" ")[0]);
    }

    private static void select(Activity a, int spinner, int position) {
        ((AppCompatSpinner) a.findViewById(spinner)).setSelection(position);
        AppDriver.idle();
    }

    /** Scrolls to the last row, as a person does. */
    private static void scrollToEnd(RecyclerView list) {
        // The target is the last index, so the list must already hold at least one row.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.idle();
    }

    @Test
    public void filtersPagesCountAndNoData() {
        Activity a = svuotamenti();
        RecyclerView list = list(a, 50);
        int all = count(a);
        // More than 100 rows guarantees that the single scroll below can bring a full second page
        // of 50.
        assertTrue(all > 100);
        assertEquals(50, list.getAdapter().getItemCount());
        scrollToEnd(list);
        list(a, 100);
        assertEquals(100, list.getAdapter().getItemCount());
        // With no year chosen the month spinner is disabled; choosing a year enables it below.
        assertFalse(a.findViewById(R.id.mese).isEnabled());

        select(a, R.id.anno, 2); // last year
        AppDriver.waitFor("last year's first page", () -> list.getAdapter().getItemCount() == 50);
        int year = count(a);
        // One year must hold more than a page, yet fewer rows than all years together.
        assertTrue(year > 50 && year < all);
        assertTrue(a.findViewById(R.id.mese).isEnabled());
        select(a, R.id.mese, 3); // March
        AppDriver.waitFor("March", () -> list.getAdapter().getItemCount() > 0 && list.getAdapter().getItemCount() < 50);
        List<List<String>> rows = rows(list);
        assertEquals(count(a), rows.size());
        // When the first cell starts with a dd/MM/yyyy date, its characters 2 to 9 are the
        // "/MM/yyyy" part, so every row must fall in March of last year.
        for (List<String> row : rows) assertTrue(row.toString(), row.get(0).substring(2, 10).equals("/03/" + (YEAR - 1)));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.label_nodata).getVisibility());

        select(a, R.id.anno, 6); // five years ago: no data
        AppDriver.waitFor("no data", () -> a.findViewById(R.id.label_nodata).getVisibility() == View.VISIBLE);
        // An empty year leaves no rows, shows the no-data label, and takes the count label out of
        // the layout.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.label_svuotamenti).getVisibility());
    }

    @Test
    public void pagingLoadsEveryRowOnceAndStopsAfterTheLastPage() {
        Activity a = svuotamenti();
        RecyclerView list = list(a, 50);
        int all = count(a);
        // Each pass scrolls to the end and expects exactly one more page, capped at the total: for
        // 137 rows the count goes 50, 100, 137 and the loop ends.
        while (list.getAdapter().getItemCount() < all) {
            int before = list.getAdapter().getItemCount();
            scrollToEnd(list);
            AppDriver.waitFor("the next page", () -> list.getAdapter().getItemCount() > before);
            assertEquals(Math.min(all, before + 50), list.getAdapter().getItemCount());
        }
        int dialogs = AppDriver.dialogsShown();
        scrollToEnd(list);
        assertEquals(dialogs, AppDriver.dialogsShown()); // no request after the last page
        assertEquals(all, list.getAdapter().getItemCount());

        HashSet<String> seen = new HashSet<>();
        // A row is keyed by its first and fourth cells; a key seen twice means a page was loaded
        // twice or overlapped another.
        for (List<String> row : rows(list)) assertTrue("twice: " + row, seen.add(row.get(0) + row.get(3)));
    }
}
