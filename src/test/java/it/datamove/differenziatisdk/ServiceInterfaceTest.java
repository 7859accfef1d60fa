package it.datamove.differenziatisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import it.datamove.differenziatisdk.models.NewsSubscription;
import it.datamove.differenziatisdk.models.ReverseGeocode;
import it.datamove.differenziatisdk.network.Recorder;
import it.pelnorel.network.CacheManager;
import stubserver.StubServer;

/** The recycling API's kinds of call, through ServiceInterface against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInterfaceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startStub() {
        StubServer.start();
    }

    @Test
    public void listAskedWithTheHashOfItsBodyIsNotModified() {
        Recorder<String> first = new Recorder<>();
        ServiceInterface.getClienti(context, "156", CacheManager.getCacheStatus(context, "clienti"), first);
        assertEquals("success", first.await().call());
        assertTrue(first.data.contains("Borgo Verde"));
        CacheManager.updateCacheStatus(context, "clienti", first.data, name -> true);

        Recorder<String> again = new Recorder<>();
        ServiceInterface.getClienti(context, "156", CacheManager.getCacheStatus(context, "clienti"), again);
        assertEquals("notModified", again.await().call());
    }

    @Test
    public void reverseGeocodeFindsTheNearestStreetAndNothingFarAway() {
        Recorder<ReverseGeocode> near = new Recorder<>();
        ServiceInterface.reverseGeocode(context, "156", 45.4705, 9.1905, near);
        assertEquals("success", near.await().call());
        assertEquals("Borgo Verde", near.data.City);
        assertEquals("Via Roma", near.data.Street);

        Recorder<ReverseGeocode> far = new Recorder<>();
        ServiceInterface.reverseGeocode(context, "156", 41.9, 12.5, far);
        assertEquals("success", far.await().call());
        assertTrue(far.data.empty());
    }

    @Test
    public void subscriptionIsListedUntilUnsubscribed() {
        String device = "test-device-" + System.nanoTime();
        Recorder<Void> subscribed = new Recorder<>();
        ServiceInterface.subscribe(context, "156", device, -1, 1, -1, subscribed);
        assertEquals("success", subscribed.await().call());

        ArrayList<NewsSubscription> list = subscriptions(device);
        assertEquals(1, list.size());
        assertEquals("Borgo Verde", list.get(0).Cliente);

        Recorder<Void> removed = new Recorder<>();
        ServiceInterface.unsubscribe(context, device, list.get(0).Id, removed);
        assertEquals("success", removed.await().call());
        assertTrue(subscriptions(device).isEmpty());
    }

    private ArrayList<NewsSubscription> subscriptions(String device) {
        Recorder<ArrayList<NewsSubscription>> r = new Recorder<>();
        ServiceInterface.subscriptions(context, device, r);
        assertEquals("success", r.await().call());
        return r.data;
    }
}
