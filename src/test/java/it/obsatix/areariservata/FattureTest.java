/*
 * Logs in as the seed user and opens the invoice list, its first invoice with three installments,
 * and the PDF download. The PDF is saved under the external files folder and opened by a chooser
 * wrapping an ACTION_VIEW content URI with read permission. A second test rotates the invoice
 * screen while the server holds the download and checks that no progress dialog is left.
 */
package it.obsatix.areariservata;

import static it.obsatix.areariservata.AreaRiservataDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import it.datamove.obsatix.AppDriver;
import it.obsatix.areariservata.activities.ActivityDettaglioFattura;
import stubserver.StubServer;

/** Job 28: invoices, one invoice with its installments, its PDF opened through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class FattureTest {

    @Before
    public void resetServer() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void listDetailWithInstallmentsAndThePdf() throws Exception {
        Activity riepilogo = riepilogo();
        AppDriver.click(riepilogo.findViewById(R.id.button_fatture));
        Activity fatture = AppDriver.next(riepilogo);
        // list(fatture, 2) waits for at least two rows; rows() binds every row through the
        // adapter, so rows off screen are read too.
        List<List<String>> rows = rows(list(fatture, 2));
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.get(0).containsAll(Arrays.asList("241,50\u00a0€", "Da saldare")));
        assertTrue(rows.toString(), rows.get(1).containsAll(Arrays.asList("236,40\u00a0€", "Saldata")));
        assertTrue(rows.toString(), String.join(" ", rows.get(0)).contains("2026/0042"));

        tapRow(list(fatture, 2), 0);
        Activity fattura = AppDriver.next(fatture);
        assertEquals(ActivityDettaglioFattura.class, fattura.getClass());
        List<String> texts = AppDriver.texts(fattura);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("241,50\u00a0€", "15/02/2026", "2026/0042")));
        ViewGroup scadenze = fattura.findViewById(R.id.scadenze_container);
        List<String> rate = AppDriver.texts(scadenze);
        // Each installment gives amount, state and due date in that order; three of 80,50 € make
        // the 241,50 € total.
        assertEquals(Arrays.asList("80,50\u00a0€", "Saldata", "31/03/2026", "80,50\u00a0€", "Saldata", "30/06/2026",
                "80,50\u00a0€", "Da saldare", "30/09/2026"), rate);

        // Storage permissions are granted before the tap so the download runs instead of stopping
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDriver.click(fattura.findViewById(R.id.button_download));
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polls for, since a lambda
        // cannot assign a local variable.
        AppDriver.waitFor("the viewer", () -> (started[0] = shadowOf(fattura).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent view = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = view.getData();
        // The file name matches the invoice number 2026/0042 with the slash as a dash, exposed
        // under the provider's files path.
        assertEquals("content://it.datamove.obsatix.provider/files/fattura-2026-0042.pdf", uri.toString());
        byte[] pdf = Files.readAllBytes(Paths.get("stubs/files/documento.pdf"));
        // The saved file must equal the stub's documento.pdf byte for byte.
        assertArrayEquals(pdf, Files.readAllBytes(new File(fattura.getExternalFilesDir(""), "fattura-2026-0042.pdf").toPath()));
    }

    /** The device rotated while the PDF downloads: no progress dialog left. */
    @Test
    public void aRotationWhileThePdfDownloadsLeavesNoProgressDialog() {
        Activity riepilogo = riepilogo();
        // Waiting for the soggetto lets the Riepilogo's own request answer before the server is
        // held below.
        AppDriver.waitFor("the soggetto", () -> AppDriver.texts(riepilogo).contains("Mario Rossi"));
        AppDriver.click(riepilogo.findViewById(R.id.button_fatture));
        Activity fatture = AppDriver.next(riepilogo);
        tapRow(list(fatture, 2), 0);
        // The invoice screen is rebuilt from the intent the list started, so that a controller can
        // recreate it.
        ActivityController<ActivityDettaglioFattura> controller =
                Robolectric.buildActivity(ActivityDettaglioFattura.class, shadowOf(fatture).getNextStartedActivity()).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        StubServer.setHeld(true);
        AppDriver.click(controller.get().findViewById(R.id.button_download));
        controller.recreate(); // before the answer comes
        assertEquals(0, progressShowing());
        StubServer.setHeld(false);
        // The file appearing shows the held download completed after the rotation; settle then
        // lets late callbacks run before the count.
        AppDriver.waitFor("the PDF", () -> new File(controller.get().getExternalFilesDir(""), "fattura-2026-0042.pdf").exists());
        settle();
        assertEquals(0, progressShowing());
    }
}
