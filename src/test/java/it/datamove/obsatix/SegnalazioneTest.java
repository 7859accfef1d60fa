/*
 * Drives the Segnalazioni screens under Robolectric against a stub server: reaching the report
 * form, sending reports with a photo, paging through and removing attached photos, and reading the
 * user's own reports. Each test first calls fix to grant permissions and set a GPS position. It
 * then reaches the form in one of two ways: formAfterProfilo runs the real phone check with the
 * PIN the stub server recorded, while validatedForm writes an already validated profile straight
 * into shared preferences. attachPhoto puts a JPEG with EXIF GPS data on the device and picks it
 * through the app's picker, returning the file bytes so the sent report can be compared through
 * lastReport. Other tests hold the stub server's answers to leave or rotate screens while a
 * request is pending.
 */
package it.datamove.obsatix;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static it.datamove.obsatix.AppDriver.click;
import static it.datamove.obsatix.AppDriver.clickItem;
import static it.datamove.obsatix.AppDriver.dialogButton;
import static it.datamove.obsatix.AppDriver.dialogMessage;
import static it.datamove.obsatix.AppDriver.next;
import static it.datamove.obsatix.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * Job 16 (Vicino a te -> Segnalazioni: an unvalidated profile goes to Profilo first; a report with
 * its photo; le mie segnalazioni), job 17 (the photos of a report in ActivityDettaglioFoto) and the
 * checks send() makes before a report.
 */
@RunWith(RobolectricTestRunner.class)
public class SegnalazioneTest {

    /**
     * The dialog texts that send() shows, one for each check and one for success; the tests
     * compare dialogMessage() against them exactly.
     */
    private static final String WAIT_POSITION = "Impossibile inviare la segnalazione in quanto non è stata individuata la sua posizione.";
    private static final String FIELDS = "Tutti i campi devono essere compilati";
    private static final String CONDITIONS = "Devi accettare le condizioni d'uso per continuare";
    private static final String SENT = "Segnalazione inviata con successo";

    @Test
    public void reportWithPhotoAppearsInLeMieSegnalazioni() throws Exception {
        fix(45.4705, 9.1905); // Via Roma, Borgo Verde
        Activity zona = zona();
        // After this call the phone is verified, so the second opening of Segnalazioni gives the
        // form rather than the verification warning.
        Activity form = formAfterProfilo(zona, "3339876543");
        // The location label puts the comune first, while the via field checked next puts the
        // street first.
        waitFor("the position", () -> "Borgo Verde, Via Roma".equals(AppDriver.text(form, R.id.textLocation)));
        assertEquals("Via Roma, Borgo Verde", AppDriver.text(form, R.id.via));
        AppDriver.type(form, R.id.editDescrizione, "Sacchi non ritirati");
        dayWithAService(form);
        byte[] photo = attachPhoto(form);
        acceptConditions(form);
        click(form.findViewById(R.id.panelButton));
        waitFor("the report sent", () -> SENT.equals(dialogMessage()));

        JsonObject report = lastReport();
        assertEquals("/api/segnalazioni/add", report.get("Endpoint").getAsString());
        // The number typed as 3339876543 is sent with the +39 prefix in front.
        assertEquals("+393339876543", report.get("NumCell").getAsString());
        // Img must match the file byte for byte, EXIF block included, encoded without line breaks.
        assertEquals(Base64.encodeToString(photo, Base64.NO_WRAP), report.get("Img").getAsString());
        // The fix was 45.4705, so with a tolerance of 1e-4 this passes only if the report carries
        // the photo's EXIF latitude (45.4712) rather than the GPS one.
        assertEquals("where the photo was taken", 45.4712, report.get("Latitudine").getAsDouble(), 1e-4);
        dialogButton(BUTTON_POSITIVE);
        assertTrue(form.isFinishing());

        AppDriver.comeBack(zona);
        // The profile is validated by now, so section goes straight to the form with no warning
        // dialog.
        Activity again = section(zona);
        AppDriver.clickText(again.findViewById(R.id.tabs), "LE MIE SEGNALAZIONI");
        // The ticket number the stub server gave the report must appear among the texts of le mie
        // segnalazioni.
        waitFor("le mie segnalazioni", () -> AppDriver.texts(again).contains("Ticket n.: " + report.get("TicketNumber").getAsString()));
    }

    @Test
    public void photosOfAReportPagedAndRemoved() throws Exception {
        fix(45.4705, 9.1905);
        Activity form = formAfterProfilo(zona(), "3339876543");
        attachPhoto(form);
        click(form.findViewById(R.id.buttonViewPhoto));
        Activity foto = next(form);
        waitFor("the photo", () -> foto.findViewById(R.id.imageView) != null);
        // Removing the only photo closes the detail screen at once, and the form then switches
        // back from Vedi foto to Allega foto.
        click(foto.findViewById(R.id.rimuovi_foto));
        assertTrue(foto.isFinishing());
        AppDriver.returnResult(form, foto);
        assertEquals(View.GONE, form.findViewById(R.id.buttonViewPhoto).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.buttonAttachPhoto).getVisibility());

        // several photos, as startDettaglioFoto passes them: page to the second, remove it, back
        String key = form.getString(R.string.extra_picked_photos);
        Activity several = AppDriver.start(new android.content.Intent(form, ActivityDettaglioFoto.class)
                .putExtra(key, new String[]{"file:///a.png", "file:///b.png", "file:///c.png"}));
        ((androidx.viewpager.widget.ViewPager) several.findViewById(R.id.pager)).setCurrentItem(1);
        AppDriver.idle();
        click(several.findViewById(R.id.rimuovi_foto));
        several.onBackPressed();
        assertEquals(java.util.Arrays.asList("file:///a.png", "file:///c.png"),
                java.util.Arrays.asList(shadowOf(several).getResultIntent().getStringArrayExtra(key)));

        // the first of three removed: the pager shows the one that was second
        Activity first = AppDriver.start(new android.content.Intent(form, ActivityDettaglioFoto.class)
                .putExtra(key, new String[]{"file:///a.png", "file:///b.png", "file:///c.png"}));
        click(first.findViewById(R.id.rimuovi_foto));
        // After index 0 is removed the pager stays at 0, which now shows b.png.
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) first.findViewById(R.id.pager)).getCurrentItem());
    }

    /** A rotation keeps what the form holds: the description and the photo. */
    @Test
    public void rotationKeepsTheReport() throws Exception {
        fix(45.4705, 9.1905);
        Activity form = formAfterProfilo(zona(), "3339876543");
        AppDriver.type(form, R.id.editDescrizione, "Sacchi non ritirati");
        attachPhoto(form);
        Activity rotated = AppDriver.rotate(form);
        assertEquals("Vedi foto (1)", AppDriver.text(rotated, R.id.buttonViewPhoto));
        assertEquals("Sacchi non ritirati", AppDriver.text(rotated, R.id.editDescrizione));
    }

    @Test
    public void checksBeforeAReport() throws Exception {
        // Both send() checks come first: the form opens before any position is known.
        fix(44.0, 8.0); // far from every street: no comune, no via found
        Activity zona = zona();
        Activity far = formAfterProfilo(zona, "3339876543");
        AppDriver.clickText(far.findViewById(R.id.tabs), "RIFIUTI ABBANDONATI");
        click(far.findViewById(R.id.panelButton));
        // With no position found, send() refuses before it checks any field.
        assertEquals(WAIT_POSITION, dialogMessage());
        far.onBackPressed();

        fix(45.4705, 9.1905);
        AppDriver.comeBack(zona);
        Activity form = section(zona);
        waitFor("the position", () -> "Borgo Verde, Via Roma".equals(AppDriver.text(form, R.id.textLocation)));
        click(form.findViewById(R.id.panelButton));
        // Position found but nothing filled in yet.
        assertEquals(FIELDS, dialogMessage());

        // abandoned waste: a comune and no via is enough once a photo gives the position
        AppDriver.clickText(form.findViewById(R.id.tabs), "RIFIUTI ABBANDONATI");
        click(form.findViewById(R.id.buttonEditComune));
        clickItem(form.findViewById(R.id.list), "Comune di Borgo Verde");
        click(form.findViewById(R.id.panelButton));
        // A comune alone is not enough; until a photo is attached the fields check still fails.
        assertEquals(FIELDS, dialogMessage());
        attachPhoto(form);
        click(form.findViewById(R.id.panelButton));
        // Once the fields pass, the conditions check comes next.
        assertEquals(CONDITIONS, dialogMessage());
        acceptConditions(form);
        click(form.findViewById(R.id.panelButton));
        waitFor("the report sent", () -> SENT.equals(dialogMessage()));
        // Abandoned waste is sent to a different endpoint from the ordinary report.
        assertEquals("/api/segnalazioni/adddiscaricaabusiva", lastReport().get("Endpoint").getAsString());
    }

    /** Back while le mie segnalazioni load: the loading dialog goes with the screen, and the answer finds it gone. */
    @Test
    public void leMieSegnalazioniLeftWhileLoading() {
        fix(45.4705, 9.1905);
        Activity form = validatedForm("3331234567");
        // Holds the answers, so the list request is still pending when the screen is left.
        StubServer.setHeld(true);
        AppDriver.clickText(form.findViewById(R.id.tabs), "LE MIE SEGNALAZIONI");
        android.app.Dialog loading = AppDriver.dialog();
        AppDriver.leave(form);
        StubServer.setHeld(false);
        // The loading dialog was dismissed with the screen, before the held answer came through.
        assertFalse(loading.isShowing());
        // Lets the held answer arrive after the screen is gone; the test fails if handling it
        // throws.
        AppDriver.waitAnswers();
    }

    /** A turned form still follows the device: a new fix is found again. */
    @Test
    public void turnedFormFollowsTheDevice() {
        fix(45.4705, 9.1905);
        Activity turned = AppDriver.rotate(validatedForm("3339876543"));
        // A second fix after rotation: the recreated form must still receive location updates.
        fix(45.4680, 9.1950); // Via Garibaldi
        waitFor("the new position", () -> "Borgo Verde, Via Garibaldi".equals(AppDriver.text(turned, R.id.textLocation)));
    }

    // --- the way there ---

    /** Segnalazioni with a profile whose number was checked (as Profilo saves it), once the position is found. */
    private static Activity validatedForm(String phone) {
        Activity zona = zona();
        // Writes the profile the way Profilo saves it (mode 0, private), so no verification dialog
        // appears.
        zona.getSharedPreferences(zona.getPackageName() + "_profile", 0).edit().putString("phone", phone).putBoolean("validated", true).commit();
        Activity form = section(zona);
        waitFor("the position", () -> "Borgo Verde, Via Roma".equals(AppDriver.text(form, R.id.textLocation)));
        return form;
    }

    /** The device's GPS fix (the location permission is granted, as are camera and storage). */
    private static void fix(double lat, double lon) {
        // Grants camera and storage permissions together with the location fix, so no permission
        // prompt interrupts any test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        AppDriver.gpsFix(lat, lon);
    }

    private static Activity zona() {
        return AppDriver.openTile(R.id.b7);
    }

    private static Activity section(Activity zona) {
        // The sections list appears only once the zone has loaded, so this waits for it before
        // clicking.
        waitFor("the sections", () -> zona.findViewById(R.id.list) != null);
        clickItem(zona.findViewById(R.id.list), "Segnalazioni");
        return next(zona);
    }

    /** Segnalazioni with an unvalidated profile: Verifica opens Profilo, where the phone is checked; then Segnalazioni again. */
    private static Activity formAfterProfilo(Activity zona, String phone) {
        Activity first = section(zona);
        // An unvalidated profile gets this warning; its positive button finishes the form and
        // opens ActivityRegistrazione.
        assertEquals("Attenzione, devi verificare il tuo numero di cellulare per effettuare una segnalazione.", dialogMessage());
        dialogButton(BUTTON_POSITIVE);
        assertTrue(first.isFinishing());
        Activity profilo = next(first);
        assertEquals(ActivityRegistrazione.class, profilo.getClass());
        ProfiloTest.fillIn(profilo, phone);
        click(profilo.findViewById(R.id.buttonVerify));
        waitFor("the SMS", () -> "A breve riceverai il codice di verifica via SMS".equals(dialogMessage()));
        // The PIN comes from what the stub server recorded for this phone, so no real SMS is
        // involved.
        ProfiloTest.enterPin(profilo, StubServer.lastPin(phone));
        waitFor("the check", () -> "Il numero di cellulare è stato verificato con successo".equals(dialogMessage()));
        // Profilo does not take the user back to the form, so the zone is resumed and Segnalazioni
        // is opened again.
        AppDriver.comeBack(zona);
        return section(zona);
    }

    /** The newest of the last four days on which the via has a collection, and its first service. */
    private static void dayWithAService(Activity form) {
        // Tries list items 3, 2, 1 and 0 in turn; the first day whose services list gets an
        // adapter wins and its first service is picked.
        for (int day = 3; day >= 0; day--) {
            click(form.findViewById(R.id.buttonEditGiorno));
            clickItem(form.findViewById(R.id.list), day);
            click(form.findViewById(R.id.buttonEditServizio));
            ListView servizi = form.findViewById(R.id.list);
            TextView message = form.findViewById(R.id.fragment_container).findViewById(R.id.message);
            // A day with no service fills the message text instead of giving the list an adapter,
            // so the wait ends either way.
            waitFor("the services", () -> servizi.getAdapter() != null || message.getText().length() > 0);
            if (servizi.getAdapter() != null) {
                clickItem(servizi, 0);
                return;
            }
            // Leaves the empty services list and returns to the form before the next day is tried.
            form.onBackPressed();
            AppDriver.idle();
        }
        // Reached only if none of the four days has a service.
        throw new AssertionError("no collection in the last four days");
    }

    /**
     * A photo taken near Via Roma (its EXIF position 45.4712, 9.1911) is on the device; Allega foto
     * -> Seleziona immagini -> the picker shows the device's pictures -> it is picked -> OK.
     */
    private static byte[] attachPhoto(Activity form) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File file = new File(pictures, "rifiuti.jpg");
        // Writes a plain 8x8 JPEG; only its EXIF position matters.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
        android.media.ExifInterface exif = new android.media.ExifInterface(file.getPath());
        // Degrees, minutes and seconds as rationals: 45 + 28/60 + 16.32/3600 = 45.4712 N, and 9 +
        // 11/60 + 27.96/3600 = 9.1911 E.
        exif.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE, "45/1,28/1,1632/100");
        exif.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE, "9/1,11/1,2796/100");
        exif.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        // Reads the file after saveAttributes, so the bytes include the EXIF block that the
        // report's Img must match.
        byte[] bytes = Files.readAllBytes(file.toPath());
        click(form.findViewById(R.id.buttonAttachPhoto));
        clickItem(((androidx.appcompat.app.AlertDialog) AppDriver.dialog()).getListView(), "Seleziona immagini");
        Activity picker = next(form);
        clickItem(picker.findViewById(android.R.id.list), 0);
        click(picker.findViewById(android.R.id.button1));
        // Hands the picker's result back to the form, which then counts one photo.
        AppDriver.returnResult(form, picker);
        assertEquals("Vedi foto (1)", AppDriver.text(form, R.id.buttonViewPhoto));
        return bytes;
    }

    private static void acceptConditions(Activity form) {
        click(form.findViewById(R.id.checkboxCondizioni));
        // Ticking the conditions box opens a dialog; the box counts only once its positive button
        // is pressed.
        dialogButton(BUTTON_POSITIVE);
    }

    private static JsonObject lastReport() {
        JsonArray reports = JsonParser.parseString(StubServer.reportsJson()).getAsJsonArray();
        // The newest report is the last one recorded; an empty array makes get fail with an index
        // error.
        return reports.get(reports.size() - 1).getAsJsonObject();
    }
}
