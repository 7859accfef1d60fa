package it.datamove.obsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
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
        Activity main = AppDriver.startApp();
        AppDriver.click(main.findViewById(R.id.b1));
        Activity dove = AppDriver.next(main);

        assertEquals(Arrays.asList("Bottiglie di plastica | Plastica", "Bottiglie di vetro | Vetro", "Cartone | Carta e cartone",
                "Flaconi di detersivo | Plastica", "Giornali | Carta e cartone", "Quaderni | Carta e cartone",
                "Vaschette per alimenti | Plastica", "Vasetti | Vetro"), Steps.rows(dove));

        Steps.find(dove.getWindow().getDecorView(), SearchView.class).setQuery("car", false);
        AppDriver.idle();
        assertEquals(Arrays.asList("Cartone | Carta e cartone"), Steps.rows(dove));

        Steps.tapRow(dove, "Cartone");
        assertInformation("Cartone", "Piegato e ridotto di volume.");
    }

    @Test
    public void collectionModeShowsWhatGoesInAndWhatDoesNot() {
        Activity main = AppDriver.startApp();
        AppDriver.click(main.findViewById(R.id.b1));
        ActivityDoveLoButto dove = (ActivityDoveLoButto) AppDriver.next(main);

        dove.onConferimentoChange(DataManager.getInstance().readConferimento(dove, 1));
        Activity carta = AppDriver.next(dove);
        assertEquals("Carta e cartone", ((androidx.appcompat.app.AppCompatActivity) carta).getSupportActionBar().getSubtitle());
        ViewPager pager = carta.findViewById(R.id.pager);
        assertEquals(Arrays.asList("Cartone", "Giornali", "Quaderni"), Steps.rows(page(pager, 0)));
        assertTrue(AppDriver.texts(carta).contains("Cosa non mettere"));
        AppDriver.click(Steps.findText(carta.findViewById(R.id.tabs), "Cosa non mettere"));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList("Carta oleata", "Scontrini"), Steps.rows(page(pager, 1)));
        Steps.tapRow(page(pager, 1), "Scontrini");
        assertInformation("Scontrini", "Carta termica: indifferenziato.");

        dove.onConferimentoChange(DataManager.getInstance().readConferimento(dove, 3));
        Activity vetro = AppDriver.next(dove);
        assertEquals(1, ((ViewPager) vetro.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(AppDriver.texts(vetro).contains("Cosa mettere"));
        assertTrue(!AppDriver.texts(vetro).contains("Cosa non mettere"));
    }

    private static View page(ViewPager pager, int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static void assertInformation(String nome, String note) {
        Dialog info = Steps.dialog();
        assertTrue(info.isShowing());
        assertTrue(Steps.texts(info).contains("Informazioni"));
        String html = shadowOf(Steps.find(info.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h2>" + nome + "</h2>") && html.contains("<p>" + note + "</p>"));
    }
}
