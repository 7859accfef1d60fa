package it.datamove.obsatix;

import static it.datamove.obsatix.AppDriver.click;
import static it.datamove.obsatix.AppDriver.clickItem;
import static it.datamove.obsatix.AppDriver.dialogButton;
import static it.datamove.obsatix.AppDriver.dialogMessage;
import static it.datamove.obsatix.AppDriver.next;
import static it.datamove.obsatix.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

/**
 * Job 14: Opzioni -> Sottoscrizioni servizi: add reminders of execution and of changes for chosen
 * services; the list shows the execution ones, then the change ones, each kind under its header and
 * a header only for a kind that has rows; remove one.
 */
@RunWith(RobolectricTestRunner.class)
public class SottoscrizioniServiziTest {

    // a row: its text, then its remove button's word
    private static final String CARTA = "Comune: Borgo Verde\nVia: Via Garibaldi\nServizio: Raccolta Carta\nPreavviso: 18:30 | Rimuovi";
    private static final String PLASTICA = "Comune: Borgo Verde\nVia: Via Garibaldi\nServizio: Raccolta Plastica\nPreavviso: 18:30 | Rimuovi";
    private static final String VETRO = "Comune: Borgo Verde\nVia: Via Garibaldi\nServizio: Raccolta Vetro | Rimuovi";

    @Test
    public void addListUnderHeadersAndRemove() throws Exception {
        Activity lista = AppDriver.openOption("Sottoscrizioni servizi");
        TextView message = lista.findViewById(R.id.message);
        waitFor("the empty list", () -> "Nessuna sottoscrizione".equals(message.getText().toString()));

        // changes first, so the list's order comes from the kinds and not from the order of adding
        add(lista, R.id.r2, -1, "Raccolta Vetro");
        add(lista, R.id.r1, R.id.r2, "Raccolta Carta", "Raccolta Plastica");
        ListView list = lista.findViewById(R.id.list);
        waitFor("both kinds", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals(Arrays.asList("Esecuzione servizi", CARTA, PLASTICA, "Variazione servizi", VETRO), AppDriver.rows(list));

        // back to the list twice while its answers are slow: two loads at once still list each row once
        StubServer.setHeld(true);
        AppDriver.goHome(lista);
        AppDriver.comeBack(lista);
        AppDriver.goHome(lista);
        AppDriver.comeBack(lista);
        Thread.sleep(1000); // both loads' first requests reach the server
        StubServer.setHeld(false);
        AppDriver.waitAnswers();
        assertEquals(Arrays.asList("Esecuzione servizi", CARTA, PLASTICA, "Variazione servizi", VETRO), AppDriver.rows(list));

        click(list.getAdapter().getView(4, null, list).findViewById(R.id.buttonRemove));
        waitFor("the removal", () -> "Sottoscrizione eliminata".equals(dialogMessage()));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the list again", () -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Esecuzione servizi", CARTA, PLASTICA), AppDriver.rows(list));
    }

    /** A rotation while the comune list is shown keeps the list; the comune picked reaches the form and stays through another rotation. */
    @Test
    public void rotationKeepsTheComuneList() {
        Activity lista = AppDriver.openOption("Sottoscrizioni servizi");
        click(lista.findViewById(R.id.panelButton));
        Activity nuova = next(lista);
        click(nuova.findViewById(R.id.buttonEditComune));
        Activity rotated = AppDriver.rotate(nuova);
        clickItem(rotated, "Comune di Borgo Verde");
        assertEquals("Comune di Borgo Verde", AppDriver.text(AppDriver.rotate(rotated), R.id.comune));
    }

    /** The device turned while a subscription is sent, and while one is removed: the answers find the screens gone. */
    @Test
    public void turnedWhileSubscribingAndRemoving() {
        Activity lista = AppDriver.openOption("Sottoscrizioni servizi");
        Activity nuova = form(lista);
        click(AppDriver.find(((ViewGroup) nuova.findViewById(R.id.checkboxes)).getChildAt(1), CheckBox.class));
        Activity turnedForm = AppDriver.rotateBeforeTheAnswer(nuova, () -> click(nuova.findViewById(R.id.panelButton)));

        AppDriver.leave(turnedForm);
        AppDriver.comeBack(lista);
        ListView list = lista.findViewById(R.id.list);
        waitFor("the subscription", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        AppDriver.rotateBeforeTheAnswer(lista, () -> click(list.getAdapter().getView(1, null, list).findViewById(R.id.buttonRemove)));
    }

    /** The form from the list's button, with comune and via chosen and the services of the via listed. */
    private static Activity form(Activity lista) {
        click(lista.findViewById(R.id.panelButton));
        Activity nuova = next(lista);
        click(nuova.findViewById(R.id.buttonEditComune));
        clickItem(nuova.findViewById(R.id.list), "Comune di Borgo Verde");
        click(nuova.findViewById(R.id.buttonEditVia));
        clickItem(nuova.findViewById(R.id.list), "Via Garibaldi, Borgo Verde");
        ViewGroup boxes = nuova.findViewById(R.id.checkboxes);
        waitFor("the services", () -> boxes.getChildCount() > 1);
        return nuova;
    }

    /** The form: comune, via, type, reminder (-1: as it is), the services ticked, Sottoscrivi; then back to the list. */
    private static void add(Activity lista, int tipo, int preavviso, String... servizi) {
        Activity nuova = form(lista);
        ViewGroup boxes = nuova.findViewById(R.id.checkboxes);
        click(nuova.findViewById(R.id.radioTipoSottoscrizione).findViewById(tipo));
        if (preavviso != -1) click(nuova.findViewById(R.id.radioPreavviso).findViewById(preavviso));
        for (String servizio : servizi) {
            for (int i = 0; i < boxes.getChildCount(); i++) {
                CheckBox box = AppDriver.find(boxes.getChildAt(i), CheckBox.class);
                if (box != null && box.getText().toString().equals(servizio)) click(box);
            }
        }
        click(nuova.findViewById(R.id.panelButton));
        waitFor("the subscription", () -> "Sottoscrizione effettuata".equals(dialogMessage()));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        AppDriver.comeBack(lista);
    }
}
