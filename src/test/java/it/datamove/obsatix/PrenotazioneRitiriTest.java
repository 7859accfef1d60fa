/*
 * Starts ActivityPrenotazioneRitiri directly with an explicit intent, taps call1 and checks that
 * it opens the dialer with a tel: URI. ACTION_DIAL only fills in the number, so no call is placed.
 */
package it.datamove.obsatix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 18: nothing in the app opens ActivityPrenotazioneRitiri; started as the start command does, call1 dials its number. */
@RunWith(RobolectricTestRunner.class)
public class PrenotazioneRitiriTest {

    @Test
    public void callDialsTheNumberOfItsTag() {
        Activity ritiri = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ActivityPrenotazioneRitiri.class));
        AppDriver.click(ritiri.findViewById(R.id.call1));
        // The shadow hands back the intent the tap started.
        Intent dial = shadowOf(ritiri).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:800123456", dial.getDataString());
    }
}
