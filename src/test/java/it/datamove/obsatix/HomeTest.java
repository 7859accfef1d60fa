/*
 * Checks the app's start against StubServer. It covers the lists downloaded into the DataManager
 * store, the hash CacheManager keeps for each list, and the bottom banner with its link. It also
 * checks the 304 answer on a second start and a first download that fails while the recycling
 * service is down. The @After method brings the service back up, so a failing test cannot leave it
 * down for the next one.
 */
package it.datamove.obsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;

import it.datamove.obsatix.realmobjects.Cliente;
import it.pelnorel.network.CacheManager;
import stubserver.StubServer;

/** Job 1: the home screen's downloads into the store, the 304 on the next start, the banner, a failed first download. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void serverUp() {
        StubServer.setRecyclingDown(false);
    }

    @Test
    public void startDownloadsTheListsAndShowsTheBanner() throws Exception {
        Activity main = AppDriver.startApp();
        DataManager data = DataManager.getInstance();
        // With -1 in every filter and no location, readAree returns six areas.
        assertEquals(3, data.readAllClienti(main).size());
        assertEquals(6, data.readAree(main, -1, -1, -1, -1, null).size());
        assertEquals(3, data.readAllConferimenti(main).size());
        // The cache key is the list path without its "servizi/" prefix. The hash kept must equal
        // the MD5 of the served body; the path is the failure message.
        for (String list : new String[]{"servizi/clienti", "aree", "conferimenti"}) {
            assertEquals(list, md5Served(list), CacheManager.getCacheStatus(main, list.replace("servizi/", "")));
        }

        ImageView image = main.findViewById(R.id.bannerBottomImage);
        // The banner image loads asynchronously, so the test waits for the ImageView's drawable
        // before checking visibility and the click.
        AppDriver.waitFor("the banner image", () -> image.getDrawable() != null);
        View banner = main.findViewById(R.id.bannerBottom);
        assertEquals(View.VISIBLE, banner.getVisibility());
        AppDriver.click(banner);
        // The banner click starts an ACTION_VIEW intent carrying the banner's link as its data.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("http://www.example.org/differenziata"), open.getData());
    }

    /** The MD5 (lowercase hex) of the body the server serves for the list when no hash is sent. */
    private static String md5Served(String list) throws Exception {
        URL url = new URL("https://recycling-api.example/api/json/" + list + "/156/null");
        try (InputStream in = url.openStream()) {
            // BigInteger with signum 1 reads the 16-byte digest as positive, and %032x pads it to
            // 32 hex digits, so leading zero bytes are kept.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(in.readAllBytes())));
        }
    }

    /** The second start sends the kept hashes: the server answers 304 and the stored objects stay as they are. */
    @Test
    public void nextStartKeepsTheStoreOnNotModified() {
        Activity first = AppDriver.startApp();
        Cliente stored = DataManager.getInstance().readCliente(first, 1);
        String hash = CacheManager.getCacheStatus(first, "clienti");

        Activity second = AppDriver.startApp();
        // The same instance, not an equal one, shows the store was left untouched after the 304.
        assertSame(stored, DataManager.getInstance().readCliente(second, 1));
        assertEquals(hash, CacheManager.getCacheStatus(second, "clienti"));
    }

    @Test
    public void failedFirstDownloadShowsTheErrorAndRetriesOnResume() {
        // The service goes down before the launcher starts, so the very first download fails.
        StubServer.start();
        StubServer.setRecyclingDown(true);
        Activity splash = AppDriver.start(AppDriver.launcher());
        // The splash moves on to the home screen on a timer, so the test waits until it has
        // started the next activity.
        AppDriver.waitFor("the splash's timer", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity main = AppDriver.next(splash);

        AppDriver.waitFor("the error dialog", () -> AppDriver.texts(AppDriver.dialog()).contains("Errore"));
        Dialog error = AppDriver.dialog();
        assertTrue(error.isShowing());
        assertTrue(AppDriver.texts(error).toString(), AppDriver.texts(error).toString().contains("non disponibile"));
        // After the failure no hash is kept for clienti, so the next attempt downloads everything
        // again.
        assertEquals(null, CacheManager.getCacheStatus(main, "clienti"));

        StubServer.setRecyclingDown(false);
        // Resuming the home screen retries the download; once it loads, a hash exists for
        // conferimenti.
        AppDriver.comeBack(main);
        AppDriver.waitLoaded(main);
        assertNotNull(CacheManager.getCacheStatus(main, "conferimenti"));
    }
}
