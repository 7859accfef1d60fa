/*
 * Covers the reserved area's access flows against the stub server. These are login with field
 * checks, the server's error and a stored session; registration with a wrong confirmation, a wrong
 * and a resent PIN; and password reset by PIN. Three tests rotate mid-request and must leave no
 * progress dialog. Most steps take dialogsShown() before a tap and compare after it, to tell a
 * field error (no new dialog) from a server message (a new dialog).
 */
package it.obsatix.areariservata;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
import static it.datamove.obsatix.AppDriver.dialogsShown;
import static it.datamove.obsatix.AppDriver.type;
import static it.datamove.obsatix.AppDriver.waitDialog;
import static it.datamove.obsatix.AppDriver.waitMessage;
import static it.obsatix.areariservata.AreaRiservataDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import it.datamove.obsatix.AppDriver;
import it.obsatix.areariservata.activities.ActivityAreaRiservata;
import it.obsatix.areariservata.activities.ActivityRiepilogo;
import stubserver.StubServer;

/** Jobs 20-22: login, registration with its PIN, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccessoTest {

    /**
     * Runs before each test so that the account changes one test makes are not seen by the next.
     * Examples are the luisa.b registration and mario.rossi's new password, while the other tests
     * still log in with Password1.
     */
    @Before
    public void resetServer() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void loginRefusesEmptyFieldsShowsTheServersErrorOpensRiepilogoAndKeepsTheSession() {
        Activity login = open();
        assertEquals(ActivityAreaRiservata.class, login.getClass());
        TextView username = login.findViewById(R.id.username), password = login.findViewById(R.id.password);

        // show/hide password
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
        // Each press switches between masking and HideReturns, which shows the text. Two presses
        // must come back to masking, so the button toggles rather than only revealing.
        AppDriver.click(login.findViewById(R.id.button_toggle_password));
        assertSame(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
        AppDriver.click(login.findViewById(R.id.button_toggle_password));
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());

        // empty fields: refused on the spot
        int before = dialogsShown();
        // With both fields empty only the username error is expected; the password error is
        // checked once a username is typed.
        AppDriver.click(login.findViewById(R.id.button_enter));
        assertEquals("Username vuoto", String.valueOf(username.getError()));
        username.setText("mario.rossi");
        AppDriver.click(login.findViewById(R.id.button_enter));
        assertEquals("Password vuota", String.valueOf(password.getError()));
        // An unchanged count proves both refusals were field errors only, with no request and no
        // dialog.
        assertEquals(before, dialogsShown());

        // wrong password: the server's message
        password.setText("Sbagliata1");
        AppDriver.click(login.findViewById(R.id.button_enter));
        assertTrue(waitMessage(before).contains("Nome utente o password non corretti"));
        // A wrong password leaves the login screen open for another try.
        assertFalse(login.isFinishing());

        // login() types both fields, taps enter, waits for the login screen to finish and returns
        // the activity it opened.
        Activity riepilogo = login(login, "mario.rossi", "Password1");
        assertEquals(ActivityRiepilogo.class, riepilogo.getClass());

        // next time the stored session skips the login
        assertEquals(ActivityRiepilogo.class, open().getClass());
    }

    @Test
    public void registerThenConfirmWithTheMailedPin() {
        Activity login = open();
        // panelButton shows the registration form as a DialogFragment tagged
        // fragment_registration; fragmentDialog idles first so that its transaction has run.
        AppDriver.click(login.findViewById(R.id.panelButton));
        AlertDialog form = (AlertDialog) fragmentDialog(login, "fragment_registration");
        // The mask keeps only the state bits of softInputMode, so adjust flags set alongside don't
        // upset the comparison.
        assertEquals(SOFT_INPUT_STATE_VISIBLE, form.getWindow().getAttributes().softInputMode & SOFT_INPUT_MASK_STATE); // the keyboard is up
        // Confirmation Segreta2 against password Segreta1 must be refused on the form itself,
        // without a dialog.
        fillInRegistration(form, "Segreta2");
        int before = dialogsShown();
        AppDriver.click(form.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Le password non coincidono", String.valueOf(((TextView) form.findViewById(R.id.conferma_password)).getError()));
        assertEquals(before, dialogsShown());

        type(form, R.id.conferma_password, "Segreta1");
        AppDriver.click(form.getButton(DialogInterface.BUTTON_POSITIVE));
        AlertDialog done = (AlertDialog) waitDialog(before);
        assertTrue(AppDriver.texts(done).toString(), AppDriver.texts(done).get(0).startsWith("Registrazione"));
        // OK logs in with the new account, which is not confirmed yet: the PIN dialog
        AppDriver.click(done.getButton(DialogInterface.BUTTON_POSITIVE));
        // The PIN dialog appears only once the login answer is back, so the test polls for the
        // fragment before reading its dialog.
        AppDriver.waitFor("the PIN dialog", () -> ((androidx.fragment.app.FragmentActivity) login).getSupportFragmentManager().findFragmentByTag("fragment_confirm") != null);
        AlertDialog pinDialog = (AlertDialog) fragmentDialog(login, "fragment_confirm");
        // The PIN the stub server mailed to luisa.b, kept to prove later that a resend changes it.
        String firstPin = StubServer.lastPin("luisa.b");

        before = dialogsShown();
        // The wrong PIN is chosen to differ from the real one: if the mailed PIN is 000000 the
        // test types 111111, otherwise 000000.
        type(pinDialog, R.id.pin, "000000".equals(firstPin) ? "111111" : "000000");
        AppDriver.click(pinDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitMessage(before).contains("PIN non valido"));

        before = dialogsShown();
        // The neutral button asks for a new PIN; the message's second text announces it, and the
        // stored PIN must differ from the first.
        AppDriver.click(pinDialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertTrue(waitMessage(before).get(1).startsWith("Un nuovo PIN"));
        String pin = StubServer.lastPin("luisa.b");
        assertNotEquals(firstPin, pin);

        before = dialogsShown();
        type(pinDialog, R.id.pin, pin);
        AppDriver.click(pinDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitMessage(before).contains("Registrazione confermata: ora puoi accedere."));
        // A confirmed PIN also closes its dialog.
        assertFalse(pinDialog.isShowing());

        Activity riepilogo = login(login, "luisa.b", "Segreta1");
        // The codice fiscale given at registration showing up in the Riepilogo proves the new
        // account's own data reached it.
        AppDriver.waitFor("the soggetto", () -> AppDriver.texts(riepilogo).contains("BNCLSU85M41F205K"));
    }

    @Test
    public void forgottenPasswordIsResetWithThePin() {
        Activity login = open();
        AppDriver.click(login.findViewById(R.id.forgot_password));
        AlertDialog lost = (AlertDialog) fragmentDialog(login, "fragment_lostpassword");
        assertEquals(SOFT_INPUT_STATE_VISIBLE, lost.getWindow().getAttributes().softInputMode & SOFT_INPUT_MASK_STATE); // the keyboard is up
        type(lost, R.id.username, "mario.rossi");
        int before = dialogsShown();
        AppDriver.click(lost.getButton(DialogInterface.BUTTON_POSITIVE));
        AlertDialog sent = (AlertDialog) waitDialog(before);
        // The second text of the reply confirms the PIN was sent; its OK leads to the reset form.
        assertTrue(AppDriver.texts(sent).get(1).startsWith("Il PIN per reimpostare la password"));
        AppDriver.click(sent.getButton(DialogInterface.BUTTON_POSITIVE));

        AlertDialog reset = (AlertDialog) fragmentDialog(login, "fragment_resetpassword");
        assertEquals(SOFT_INPUT_STATE_VISIBLE, reset.getWindow().getAttributes().softInputMode & SOFT_INPUT_MASK_STATE); // the keyboard is up
        // The reset form arrives with the username carried over from the lost-password form.
        assertEquals("mario.rossi", ((TextView) reset.findViewById(R.id.username)).getText().toString());
        type(reset, R.id.pin, StubServer.lastPin("mario.rossi"));
        before = dialogsShown();
        AppDriver.click(reset.getButton(DialogInterface.BUTTON_POSITIVE));
        // A PIN without a password is a field error on the form, with no dialog.
        assertEquals("Specificare la password", String.valueOf(((TextView) reset.findViewById(R.id.password)).getError()));
        assertEquals(before, dialogsShown());
        type(reset, R.id.password, "Nuova2");
        type(reset, R.id.conferma_password, "Nuova2");
        before = dialogsShown();
        AppDriver.click(reset.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitMessage(before).get(1).startsWith("Password reimpostata"));

        type(login, R.id.username, "mario.rossi");
        type(login, R.id.password, "Password1");
        before = dialogsShown();
        AppDriver.click(login.findViewById(R.id.button_enter));
        // The old password must now fail before the new one is accepted.
        assertTrue(waitMessage(before).contains("Nome utente o password non corretti"));
        assertEquals(ActivityRiepilogo.class, login(login, "mario.rossi", "Nuova2").getClass());
    }

    /** The registration form of luisa.b, password Segreta1, with that confirmation. */
    private static void fillInRegistration(AlertDialog form, String confirmation) {
        type(form, R.id.email, "luisa@example.org");
        type(form, R.id.username, "luisa.b");
        type(form, R.id.password, "Segreta1");
        type(form, R.id.conferma_password, confirmation);
        type(form, R.id.codice_cliente, "C1002");
        type(form, R.id.codice_fiscale, "BNCLSU85M41F205K");
    }

    /** The device rotated while the registration is sent: the form comes back, with no progress dialog left. */
    @Test
    public void aRotationWhileRegisteringLeavesNoProgressDialog() {
        // The activity is built directly with a controller so that recreate() can stand for the
        // rotation on that very activity.
        ActivityController<ActivityAreaRiservata> controller = Robolectric.buildActivity(ActivityAreaRiservata.class).setup();
        AppDriver.click(controller.get().findViewById(R.id.panelButton));
        AlertDialog form = (AlertDialog) fragmentDialog(controller.get(), "fragment_registration");
        fillInRegistration(form, "Segreta1");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        controller.recreate(); // before the answer comes
        // The PIN mail for luisa.b shows the server took the registration sent before the
        // rotation.
        AppDriver.waitFor("the PIN mail", () -> StubServer.lastPin("luisa.b") != null);
        // settle gives the answer half a second to land on the recreated activity before the
        // dialogs are counted.
        settle();
        assertEquals(0, progressShowing());
        assertTrue(fragmentDialog(controller.get(), "fragment_registration").isShowing());
    }

    /** The device rotated while the PIN for a new password is asked for: the form comes back, with no progress dialog left. */
    @Test
    public void aRotationWhileAskingThePinLeavesNoProgressDialog() {
        ActivityController<ActivityAreaRiservata> controller = Robolectric.buildActivity(ActivityAreaRiservata.class).setup();
        AppDriver.click(controller.get().findViewById(R.id.forgot_password));
        AlertDialog lost = (AlertDialog) fragmentDialog(controller.get(), "fragment_lostpassword");
        type(lost, R.id.username, "mario.rossi");
        lost.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        controller.recreate(); // before the answer comes
        AppDriver.waitFor("the PIN mail", () -> StubServer.lastPin("mario.rossi") != null);
        settle();
        assertEquals(0, progressShowing());
        assertTrue(fragmentDialog(controller.get(), "fragment_lostpassword").isShowing());
    }

    /** The device rotated while logging in: no progress dialog left, and the late answer shows nothing. */
    @Test
    public void aRotationWhileLoggingInLeavesNoProgressDialog() {
        ActivityController<ActivityAreaRiservata> controller = Robolectric.buildActivity(ActivityAreaRiservata.class).setup();
        type(controller.get(), R.id.username, "mario.rossi");
        type(controller.get(), R.id.password, "Password1");
        // Holding the server's answers makes sure the recreate happens before the login answer,
        // and that no progress dialog is left even while the request is pending.
        StubServer.setHeld(true);
        AppDriver.click(controller.get().findViewById(R.id.button_enter));
        controller.recreate(); // before the answer comes
        assertEquals(0, progressShowing());
        StubServer.setHeld(false);
        // A stored session shows the held answer was handled after the rotation; settle then
        // leaves time for any late dialog before the final count.
        AppDriver.waitFor("the session", () -> SessionManager.readSession(controller.get()) != null);
        settle();
        assertEquals(0, progressShowing());
    }
}
