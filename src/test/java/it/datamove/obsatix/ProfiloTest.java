package it.datamove.obsatix;

import static it.datamove.obsatix.AppDriver.click;
import static it.datamove.obsatix.AppDriver.clickItem;
import static it.datamove.obsatix.AppDriver.dialogButton;
import static it.datamove.obsatix.AppDriver.dialogMessage;
import static it.datamove.obsatix.AppDriver.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Job 12: Opzioni -> Profilo: the form, the phone check by SMS PIN, the profile sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfiloTest {

    @Test
    public void phoneCheckedByPinAndProfileSaved() {
        Activity main = AppDriver.startApp();
        click(main.findViewById(R.id.b9));
        Activity opzioni = next(main);
        clickItem(opzioni.findViewById(R.id.list), "Profilo utente");
        Activity profilo = next(opzioni);

        // no number: refused before any request
        click(profilo.findViewById(R.id.buttonVerify));
        assertEquals("Numero di cellulare non valido", dialogMessage());

        ((EditText) profilo.findViewById(R.id.editNome)).setText("Anna");
        ((EditText) profilo.findViewById(R.id.editCognome)).setText("Verdi");
        ((EditText) profilo.findViewById(R.id.editEmail)).setText("anna@example.com");
        ((EditText) profilo.findViewById(R.id.editPhone)).setText("333 765 4321");
        click(profilo.findViewById(R.id.buttonEditComune));
        clickItem(profilo.findViewById(R.id.list), "Comune di Borgo Verde");
        click(profilo.findViewById(R.id.buttonEditVia));
        clickItem(profilo.findViewById(R.id.list), "Via Garibaldi, Borgo Verde");
        assertEquals("Via Garibaldi, Borgo Verde", ((TextView) profilo.findViewById(R.id.via)).getText().toString());
        assertEquals("Anna", ((EditText) profilo.findViewById(R.id.editNome)).getText().toString());

        click(profilo.findViewById(R.id.buttonVerify));
        AppDriver.waitFor("the SMS", () -> "A breve riceverai il codice di verifica via SMS".equals(dialogMessage()));
        String pin = StubServer.lastPin("+393337654321");
        assertNotNull(pin);

        enterPin(profilo, pin.equals("111111") ? "222222" : "111111");
        AppDriver.waitFor("the refusal", () -> "Errore di comunicazione".equals(dialogMessage()));
        enterPin(profilo, "99999999999");
        assertEquals("Pin errato", dialogMessage());
        assertFalse(prefs(profilo).getBoolean("validated", false));

        enterPin(profilo, pin);
        AppDriver.waitFor("the check", () -> "Il numero di cellulare è stato verificato con successo".equals(dialogMessage()));
        assertTrue(prefs(profilo).getBoolean("validated", false));
        AppDriver.waitFor("the profile sent", () -> prefs(profilo).getBoolean("profilesent", false));
        String saved = StubServer.profilesJson();
        assertTrue(saved, saved.contains("\"+393337654321\"") && saved.contains("\"IDVia\":102"));
    }

    private static void enterPin(Activity profilo, String pin) {
        click(profilo.findViewById(R.id.buttonPin));
        AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(pin);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static SharedPreferences prefs(Activity a) {
        return a.getSharedPreferences(a.getPackageName() + "_profile", 0);
    }
}
