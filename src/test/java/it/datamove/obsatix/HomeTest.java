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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
    public void startDownloadsTheListsAndShowsTheBanner() {
        Activity main = AppDriver.startApp();
        DataManager data = DataManager.getInstance();
        assertEquals(3, data.readAllClienti(main).size());
        assertEquals(6, data.readAree(main, -1, -1, -1, -1, null).size());
        assertEquals(3, data.readAllConferimenti(main).size());
        for (String list : new String[]{"clienti", "aree", "conferimenti"}) assertNotNull(list, CacheManager.getCacheStatus(main, list));

        ImageView image = main.findViewById(R.id.bannerBottomImage);
        AppDriver.waitFor("the banner image", () -> image.getDrawable() != null);
        View banner = main.findViewById(R.id.bannerBottom);
        assertEquals(View.VISIBLE, banner.getVisibility());
        AppDriver.click(banner);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("http://www.example.org/differenziata"), open.getData());
    }

    /** The second start sends the kept hashes: the server answers 304 and the stored objects stay as they are. */
    @Test
    public void nextStartKeepsTheStoreOnNotModified() {
        Activity first = AppDriver.startApp();
        Cliente stored = DataManager.getInstance().readCliente(first, 1);
        String hash = CacheManager.getCacheStatus(first, "clienti");

        Activity second = AppDriver.startApp();
        assertSame(stored, DataManager.getInstance().readCliente(second, 1));
        assertEquals(hash, CacheManager.getCacheStatus(second, "clienti"));
    }

    @Test
    public void failedFirstDownloadShowsTheErrorAndRetriesOnResume() {
        StubServer.start();
        StubServer.setRecyclingDown(true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = AppDriver.start(launch);
        AppDriver.waitFor("the splash's timer", () -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class,
                shadowOf(splash).getNextStartedActivity()).setup();

        AppDriver.waitFor("the error dialog", () -> Steps.texts(Steps.dialog()).contains("Errore"));
        Dialog error = Steps.dialog();
        assertTrue(error.isShowing());
        assertTrue(Steps.texts(error).toString(), Steps.texts(error).toString().contains("non disponibile"));
        assertEquals(null, CacheManager.getCacheStatus(controller.get(), "clienti"));

        StubServer.setRecyclingDown(false);
        controller.pause().resume();
        AppDriver.waitLoaded(controller.get());
        assertNotNull(CacheManager.getCacheStatus(controller.get(), "conferimenti"));
    }
}
