/*
 * Fills in the profile form and walks the phone check. A PIN is asked for by SMS, read back from
 * StubServer with lastPin and typed into the PIN dialog. A six-digit PIN that differs ends in a
 * communication error, and one of eleven digits gets "Pin errato". The right PIN sets the
 * validated and then profilesent flags in the "_profile" preferences. The saved profile is read
 * back from StubServer.profilesJson, keyed by the number with the +39 prefix.
 */
package it.datamove.obsatix;

import static it.datamove.obsatix.AppDriver.click;
import static it.datamove.obsatix.AppDriver.clickItem;
import static it.datamove.obsatix.AppDriver.dialogButton;
import static it.datamove.obsatix.AppDriver.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 12: Opzioni -> Profilo: the form, the phone check by SMS PIN, the profile sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfiloTest {

    @Test
    public void phoneCheckedByPinAndProfileSaved() {
        Activity profilo = AppDriver.openOption("Profilo utente");

        // no number: refused before any request
        click(profilo.findViewById(R.id.buttonVerify));
        // With the number field empty, verify shows the error dialog at once.
        assertEquals("Numero di cellulare non valido", dialogMessage());

        // Typed with spaces, the number reaches the server as +393337654321, so the spaces are
        // dropped and the country prefix is added.
        fillIn(profilo, "333 765 4321");
        click(profilo.findViewById(R.id.buttonEditComune));
        clickItem(profilo.findViewById(R.id.list), "Comune di Borgo Verde");
        click(profilo.findViewById(R.id.buttonEditVia));
        clickItem(profilo.findViewById(R.id.list), "Via Garibaldi, Borgo Verde");
        assertEquals("Via Garibaldi, Borgo Verde", AppDriver.text(profilo, R.id.via));
        // The name typed earlier survives the comune and via pickers.
        assertEquals("Anna", AppDriver.text(profilo, R.id.editNome));

        click(profilo.findViewById(R.id.buttonVerify));
        AppDriver.waitFor("the SMS", () -> "A breve riceverai il codice di verifica via SMS".equals(dialogMessage()));
        String pin = StubServer.lastPin("+393337654321");
        assertNotNull(pin);

        // Picks whichever of two six-digit values differs from the real PIN, so the wrong PIN is
        // never the right one by chance.
        enterPin(profilo, pin.equals("111111") ? "222222" : "111111");
        AppDriver.waitFor("the refusal", () -> "Errore di comunicazione".equals(dialogMessage()));
        enterPin(profilo, "99999999999");
        // No wait is needed here: the message is shown as soon as OK is pressed.
        assertEquals("Pin errato", dialogMessage());
        // Neither wrong PIN sets the validated flag.
        assertFalse(prefs(profilo).getBoolean("validated", false));

        enterPin(profilo, pin);
        AppDriver.waitFor("the check", () -> "Il numero di cellulare è stato verificato con successo".equals(dialogMessage()));
        assertTrue(prefs(profilo).getBoolean("validated", false));
        // The profile is sent only after validation, asynchronously, so the test waits for the
        // flag.
        AppDriver.waitFor("the profile sent", () -> prefs(profilo).getBoolean("profilesent", false));
        String saved = StubServer.profilesJson();
        // The saved profile holds the prefixed number and 102, the id of Via Garibaldi.
        assertTrue(saved, saved.contains("\"+393337654321\"") && saved.contains("\"IDVia\":102"));
    }

    /** A via listed once per zone: its zona goes with the profile, in the slot saveProfile takes it in (NumeroCivico). */
    @Test
    public void zonaOfTheViaSavedWithTheProfile() {
        Activity profilo = AppDriver.openOption("Profilo utente");
        fillIn(profilo, "3337654322");
        click(profilo.findViewById(R.id.buttonEditComune));
        clickItem(profilo.findViewById(R.id.list), "Comune di Borgo Verde");
        click(profilo.findViewById(R.id.buttonEditVia));
        clickItem(profilo.findViewById(R.id.list), "Via Roma, Borgo Verde");
        click(profilo.findViewById(R.id.buttonVerify));
        AppDriver.waitFor("the SMS", () -> "A breve riceverai il codice di verifica via SMS".equals(dialogMessage()));
        enterPin(profilo, StubServer.lastPin("+393337654322"));
        AppDriver.waitFor("the profile sent", () -> prefs(profilo).getBoolean("profilesent", false));
        // profilesJson is one object with a member for each phone number.
        JsonObject saved = JsonParser.parseString(StubServer.profilesJson()).getAsJsonObject().getAsJsonObject("+393337654322");
        assertEquals(101, saved.get("IDVia").getAsInt());
        // The first "Via Roma" row is zone A, so "A" is saved in NumeroCivico.
        assertEquals("A", saved.get("NumeroCivico").getAsString());
    }

    /** The device turned while the SMS is asked for, and while the PIN is checked: the answers find the form gone. */
    @Test
    public void turnedWhileTheNumberIsChecked() {
        Activity profilo = AppDriver.openOption("Profilo utente");
        fillIn(profilo, "333 765 4321");
        // Each call rotates before the server answers and returns the new activity. The PIN is
        // then entered on the form from the first rotation.
        Activity form = AppDriver.rotateBeforeTheAnswer(profilo, () -> click(profilo.findViewById(R.id.buttonVerify)));
        Activity turned = AppDriver.rotateBeforeTheAnswer(form, () -> enterPin(form, StubServer.lastPin("+393337654321")));
        // After both rotations the field holds the number without its spaces.
        assertEquals("3337654321", AppDriver.text(turned, R.id.editPhone));
    }

    /** The form as a person fills it in (SegnalazioneTest too): name, surname, e-mail and the phone number. */
    static void fillIn(Activity profilo, String phone) {
        AppDriver.type(profilo, R.id.editNome, "Anna");
        AppDriver.type(profilo, R.id.editCognome, "Verdi");
        AppDriver.type(profilo, R.id.editEmail, "anna@example.com");
        AppDriver.type(profilo, R.id.editPhone, phone);
    }

    /** Inserisci PIN: the PIN typed into its dialog, OK (SegnalazioneTest too). */
    static void enterPin(Activity profilo, String pin) {
        click(profilo.findViewById(R.id.buttonPin));
        AppDriver.find(AppDriver.dialog(), EditText.class).setText(pin);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static SharedPreferences prefs(Activity a) {
        // Mode 0 is MODE_PRIVATE, the same file the app's profile is kept in.
        return a.getSharedPreferences(a.getPackageName() + "_profile", 0);
    }
}
