/*
 * Drives Opzioni -> Sottoscrizioni news under Robolectric against the stub server. add fills in
 * the Nuova sottoscrizione form's category, comune, via and service pickers, sends it, and comes
 * back to the list. The tests then check that the list shows the single row and becomes empty
 * again after a removal. Other tests rotate the screen before a removal's answer arrives, or while
 * the comune picker is open.
 */
package it.datamove.obsatix;

import static it.datamove.obsatix.AppDriver.click;
import static it.datamove.obsatix.AppDriver.clickItem;
import static it.datamove.obsatix.AppDriver.dialogButton;
import static it.datamove.obsatix.AppDriver.dialogMessage;
import static it.datamove.obsatix.AppDriver.next;
import static it.datamove.obsatix.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: Opzioni -> Sottoscrizioni news: add one by category, comune and service; it is listed; remove it. */
@RunWith(RobolectricTestRunner.class)
public class SottoscrizioniNewsTest {

    @Test
    public void addListAndRemoveANewsSubscription() {
        Activity lista = AppDriver.openOption("Sottoscrizioni news");
        TextView message = lista.findViewById(R.id.message);
        // The list starts empty; this message is also what the list shows again after the removal.
        waitFor("the empty list", () -> "Nessuna sottoscrizione".equals(message.getText().toString()));

        add(lista);
        ListView list = lista.findViewById(R.id.list);
        waitFor("the new subscription", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A row shows the comune and the category together with the chosen service.
        assertTrue(AppDriver.texts(lista).contains("Cliente: Borgo Verde\nCategoria: Avvisi, Raccolta Carta"));

        // The remove button sits in the row's view, so the row is built from the adapter to reach
        // it.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.buttonRemove));
        waitFor("the removal", () -> "Sottoscrizione eliminata".equals(dialogMessage()));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // After the confirmation is dismissed, the list reloads and shows the empty message again.
        waitFor("the list again", () -> "Nessuna sottoscrizione".equals(message.getText().toString()));
    }

    /** The device turned while a subscription is removed: the answer finds the list gone. */
    @Test
    public void turnedWhileRemoving() {
        Activity lista = AppDriver.openOption("Sottoscrizioni news");
        add(lista);
        ListView list = lista.findViewById(R.id.list);
        waitFor("the new subscription", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Rotates before the removal's answer arrives; the test fails if the answer, handled after
        // the list is gone, throws.
        AppDriver.rotateBeforeTheAnswer(lista, () -> click(list.getAdapter().getView(0, null, list).findViewById(R.id.buttonRemove)));
    }

    /** Nuova sottoscrizione: category Avvisi, Borgo Verde, Via Garibaldi's Raccolta Carta, Sottoscrivi; then back to the list. */
    private static void add(Activity lista) {
        click(lista.findViewById(R.id.panelButton));
        Activity nuova = next(lista);
        click(nuova.findViewById(R.id.buttonEditCategoria));
        ListView categorie = nuova.findViewById(R.id.list);
        // The categories load from the server, so this waits for the adapter before picking.
        waitFor("the categories", () -> categorie.getAdapter() != null);
        clickItem(categorie, "Avvisi");
        click(nuova.findViewById(R.id.buttonEditComune));
        clickItem(nuova.findViewById(R.id.list), "Comune di Borgo Verde");
        click(nuova.findViewById(R.id.buttonEditServizio));
        // Picking the service's via opens a second list, of that via's services, in the same list
        // view.
        clickItem(nuova.findViewById(R.id.list), "Via Garibaldi, Borgo Verde");
        ListView servizi = nuova.findViewById(R.id.list);
        waitFor("the services", () -> servizi.getAdapter() != null);
        clickItem(servizi, "Raccolta Carta");
        // The chosen service's name reaches the form's servizio field.
        assertEquals("Raccolta Carta", AppDriver.text(nuova, R.id.servizio));
        click(nuova.findViewById(R.id.panelButton));
        waitFor("the subscription", () -> "Sottoscrizione effettuata".equals(dialogMessage()));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming the success dialog closes the form.
        assertTrue(nuova.isFinishing());
        AppDriver.comeBack(lista);
    }

    /** A rotation while the comune list is shown keeps the list; the comune picked reaches the form and stays through another rotation. */
    @Test
    public void rotationKeepsTheComuneList() {
        Activity lista = AppDriver.openOption("Sottoscrizioni news");
        click(lista.findViewById(R.id.panelButton));
        Activity nuova = next(lista);
        click(nuova.findViewById(R.id.buttonEditComune));
        // Rotates while the comune list is shown; the item is then clicked on the recreated
        // screen, so the list must survive the rotation.
        Activity rotated = AppDriver.rotate(nuova);
        clickItem(rotated, "Comune di Borgo Verde");
        assertEquals("Comune di Borgo Verde", AppDriver.text(AppDriver.rotate(rotated), R.id.comune));
    }
}
