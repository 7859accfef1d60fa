/*
 * Robolectric tests of the summary screen, reached through the driver's login helpers. One test
 * checks the profile texts, changes the password in its dialog, logs out, and logs back in with
 * the new password. Two tests make the stub server forget its tokens and expect the screen to
 * finish and start the login screen, once across a recreate that mimics a rotation. The last test
 * recreates the screen while a password change is pending.
 */
package it.obsatix.areariservata;

import static it.datamove.obsatix.AppDriver.dialogsShown;
import static it.datamove.obsatix.AppDriver.type;
import static it.datamove.obsatix.AppDriver.waitMessage;
import static it.obsatix.areariservata.AreaRiservataDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import it.datamove.obsatix.AppDriver;
import it.obsatix.areariservata.activities.ActivityAreaRiservata;
import it.obsatix.areariservata.activities.ActivityRiepilogo;
import stubserver.StubServer;

/** Job 23: the summary, change password, logout, and a session the server no longer refreshes. */
@RunWith(RobolectricTestRunner.class)
public class RiepilogoTest {

    @Before
    public void resetServer() {
        // The reset runs before every test because one test changes the password and others wipe
        // the tokens; without it a later test would inherit that state.
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void showsUserAndSoggettoChangesPasswordAndLogsOut() {
        Activity riepilogo = riepilogo();
        // The profile arrives asynchronously, so the texts are read only once the name is shown;
        // reading them earlier would miss the values checked below.
        AppDriver.waitFor("the soggetto", () -> AppDriver.texts(riepilogo).contains("Mario Rossi"));
        List<String> texts = AppDriver.texts(riepilogo);
        // List.contains compares whole strings, so each value must fill one view exactly,
        // including the address with its line break.
        for (String s : Arrays.asList("C1001", "RSSMRA80A01F205X", "Via Roma, 10 20010\nBorgo Verde Italia", "mario.rossi", "3331234567", "mario.rossi@example.org")) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }

        AppDriver.click(riepilogo.findViewById(R.id.password));
        AlertDialog change = (AlertDialog) fragmentDialog(riepilogo, "fragment_change_password");
        type(change, R.id.vecchia_password, "Password1");
        type(change, R.id.password, "Cambiata3");
        type(change, R.id.conferma_password, "Cambiata3");
        // The count of dialogs shown so far is taken before the click and handed to waitMessage,
        // whose result must hold the confirmation.
        int before = dialogsShown();
        AppDriver.click(change.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitMessage(before).contains("Password modificata."));

        shadowOf(riepilogo).clickMenuItem(R.id.action_logout);
        assertTrue(riepilogo.isFinishing());
        Activity login = AppDriver.next(riepilogo);
        assertEquals(ActivityAreaRiservata.class, login.getClass());
        assertFalse(login.isFinishing());
        // Reaching the summary again with the new password shows that the server kept the change
        // made above.
        assertEquals(ActivityRiepilogo.class, login(login, "mario.rossi", "Cambiata3").getClass());
    }

    @Test
    public void aSessionTheServerNoLongerRefreshesReturnsToTheLogin() {
        // riepilogo() is called only for its login; the screen it returns is not used further.
        riepilogo();
        StubServer.reset(); // the server forgets every access and refresh token
        // The screen first opens as the summary, then must finish on its own once its requests
        // meet the forgotten tokens.
        Activity riepilogo = open();
        assertEquals(ActivityRiepilogo.class, riepilogo.getClass());
        AppDriver.waitFor("the way back to the login", riepilogo::isFinishing);
        Activity login = AppDriver.next(riepilogo);
        assertEquals(ActivityAreaRiservata.class, login.getClass());
        assertFalse(login.isFinishing());
    }

    /** The device rotated while the profile loads, with a session the server no longer refreshes. */
    @Test
    public void aRotationWhileTheProfileLoadsLeavesOneProgressDialogAndOneWayBack() {
        Activity riepilogo = riepilogo();
        AppDriver.waitFor("the soggetto", () -> AppDriver.texts(riepilogo).contains("Mario Rossi"));
        StubServer.reset(); // the server forgets every access and refresh token
        // setup drives the new instance through create, start and resume, so its profile load
        // begins with the forgotten tokens; recreate then replaces it mid-load, as a rotation
        // would.
        ActivityController<ActivityRiepilogo> controller = Robolectric.buildActivity(ActivityRiepilogo.class).setup();
        controller.recreate();
        // One progress dialog or none is allowed, depending on how far the load has got, but never
        // one per instance.
        assertTrue(progressShowing() <= 1);
        AppDriver.waitFor("the way back to the login", controller.get()::isFinishing);
        settle();
        assertEquals(0, progressShowing());
        // getNextStartedActivity removes the intent it returns, so the first call must give the
        // login screen, and the null from the second proves it was started only once.
        assertEquals(ActivityAreaRiservata.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /** The device rotated while the password is changed: the form comes back, with no progress dialog left. */
    @Test
    public void aRotationWhileChangingThePasswordLeavesNoProgressDialog() {
        riepilogo();
        // A separate instance built by a controller is used so that it can be recreated.
        ActivityController<ActivityRiepilogo> controller = Robolectric.buildActivity(ActivityRiepilogo.class).setup();
        AppDriver.waitFor("the soggetto", () -> AppDriver.texts(controller.get()).contains("Mario Rossi"));
        AppDriver.click(controller.get().findViewById(R.id.password));
        AlertDialog change = (AlertDialog) fragmentDialog(controller.get(), "fragment_change_password");
        type(change, R.id.vecchia_password, "Password1");
        type(change, R.id.password, "Cambiata3");
        type(change, R.id.conferma_password, "Cambiata3");
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        controller.recreate(); // before the answer comes
        AppDriver.waitFor("the soggetto", () -> AppDriver.texts(controller.get()).contains("Mario Rossi"));
        settle();
        assertEquals(0, progressShowing());
        // After the recreate the change-password form is shown again, while no progress dialog is
        // left.
        assertTrue(fragmentDialog(controller.get(), "fragment_change_password").isShowing());
    }
}
