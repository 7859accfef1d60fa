/*
 * Drives the Dove lo butto screen opened from home tile b1. It checks the sorted item list, its
 * search box and the information dialog, then the screen of one collection mode with its pager
 * tabs. Rows of the main list read as "item | mode", while rows on the pager pages are bare names.
 * assertInformation reads the HTML last loaded into the dialog's WebView through the Robolectric
 * shadow, so it checks markup, not rendered text.
 */
package it.datamove.obsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Jobs 2 and 3: Dove lo butto, and the items of one collection mode in two tabs. */
@RunWith(RobolectricTestRunner.class)
public class DoveLoButtoTest {

    @Test
    public void everyAcceptedItemSortedSearchableWithItsInformation() {
        // Set before the tile is opened, so the activity is created already in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on the screen, as on a phone
        Activity dove = AppDriver.openTile(R.id.b1);

        // Eight rows sorted by item name, each followed by the name of its collection mode.
        assertEquals(Arrays.asList("Bottiglie di plastica | Plastica", "Bottiglie di vetro | Vetro", "Cartone | Carta e cartone",
                "Flaconi di detersivo | Plastica", "Giornali | Carta e cartone", "Quaderni | Carta e cartone",
                "Vaschette per alimenti | Plastica", "Vasetti | Vetro"), AppDriver.rows(dove.findViewById(R.id.list)));

        // scrolled down, a search shows its results from the first
        ListView list = dove.findViewById(R.id.list);
        // Scrolling one list height moves the first visible row away from zero, so the later check
        // of position 0 proves the search reset the scroll.
        list.scrollListBy(list.getHeight());
        // setQuery with false changes the text without submitting it; idle then lets the list
        // update before it is read.
        AppDriver.find(dove.getWindow().getDecorView(), SearchView.class).setQuery("i", false);
        AppDriver.idle();
        assertEquals(0, list.getFirstVisiblePosition());

        AppDriver.find(dove.getWindow().getDecorView(), SearchView.class).setQuery("car", false);
        AppDriver.idle();
        // The search looks at item names only: Giornali and Quaderni are left out although their
        // mode contains "car".
        assertEquals(Arrays.asList("Cartone | Carta e cartone"), AppDriver.rows(dove.findViewById(R.id.list)));

        AppDriver.clickItem(dove, "Cartone");
        assertInformation("Cartone", "Piegato e ridotto di volume.");
    }

    @Test
    public void collectionModeShowsWhatGoesInAndWhatDoesNot() {
        Activity dove = AppDriver.openTile(R.id.b1);
        View conferimenti = dove.findViewById(R.id.conferimenti);
        // The modes appear in alphabetical order, one row each.
        assertEquals(Arrays.asList("Carta e cartone", "Plastica", "Vetro"), AppDriver.rows(conferimenti));

        AppDriver.clickItem(conferimenti, "Carta e cartone");
        Activity carta = AppDriver.next(dove);
        // The action bar subtitle names the mode that was clicked.
        assertEquals("Carta e cartone", ((androidx.appcompat.app.AppCompatActivity) carta).getSupportActionBar().getSubtitle());
        ViewPager pager = carta.findViewById(R.id.pager);
        assertEquals(Arrays.asList("Cartone", "Giornali", "Quaderni"), AppDriver.rows(page(pager, 0)));
        assertTrue(AppDriver.texts(carta).contains("Cosa non mettere"));
        // Tapping the tab label must move the pager to page 1, the items that do not go in.
        AppDriver.clickText(carta.findViewById(R.id.tabs), "Cosa non mettere");
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList("Carta oleata", "Scontrini"), AppDriver.rows(page(pager, 1)));
        AppDriver.clickItem(page(pager, 1), "Scontrini");
        assertInformation("Scontrini", "Carta termica: indifferenziato.");

        AppDriver.clickItem(conferimenti, "Vetro");
        Activity vetro = AppDriver.next(dove);
        // Vetro has a single page, so its screen has no "Cosa non mettere" tab.
        assertEquals(1, ((ViewPager) vetro.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(AppDriver.texts(vetro).contains("Cosa mettere"));
        assertTrue(!AppDriver.texts(vetro).contains("Cosa non mettere"));
    }

    /**
     * Asks the adapter for the fragment at that position and returns its view, which holds the
     * rows of that page.
     */
    private static View page(ViewPager pager, int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static void assertInformation(String nome, String note) {
        Dialog info = AppDriver.dialog();
        assertTrue(info.isShowing());
        assertTrue(AppDriver.texts(info).contains("Informazioni"));
        String html = shadowOf(AppDriver.find(info, WebView.class)).getLastLoadDataWithBaseURL().data;
        // The HTML is passed as the failure message, so a mismatch shows what was loaded.
        assertTrue(html, html.contains("<h2>" + nome + "</h2>") && html.contains("<p>" + note + "</p>"));
    }
}
