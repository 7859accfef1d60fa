/*
 * Checks the app's start: the launcher path must end on ActivityMain with each of the eight listed
 * tiles visible and carrying an image. Leaving the splash with back before its wait ends must
 * start nothing.
 */
package it.datamove.obsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesTheHomeWithEightTiles() {
        Activity main = AppDriver.startApp();
        assertEquals(ActivityMain.class, main.getClass());
        for (int id : new int[]{R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b6, R.id.b7, R.id.b8, R.id.b9}) {
            View tile = main.findViewById(id);
            assertEquals(View.VISIBLE, tile.getVisibility());
            // A null drawable means the tile's image was never set, even though the tile itself is
            // visible.
            assertNotNull(((ImageView) tile.findViewById(R.id.image)).getDrawable());
        }
    }

    /** Back on the splash before its 3 s are up: the home screen does not open afterwards. */
    @Test
    public void leavingTheSplashOpensNothing() {
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class, AppDriver.launcher()).setup();
        splash.get().onBackPressed();
        // The full pause, stop and destroy run before sleeping 3.5 s, half a second past the
        // splash's 3 s. A timer that survived the back press would have fired by then, and its
        // start would show up as the next started activity.
        splash.pause().stop().destroy();
        AppDriver.sleep(3500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
