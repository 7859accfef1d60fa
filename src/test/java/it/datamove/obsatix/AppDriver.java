package it.datamove.obsatix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Drives the app under Robolectric the way a person does: the launcher activity, the 3 s splash,
 * the activities each screen starts, and the answers of the stub servers arriving on the main
 * thread. Shared by the start command (StartApp) and the tests.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** The launcher activity resolved from the manifest, through the splash, to ActivityMain. */
    public static Activity startApp() {
        StubServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        Activity splash = start(launch);
        // The splash's Timer runs on its own thread and starts the main screen after 3000 ms.
        Intent next = null;
        long end = SystemClock.uptimeMillis() + 10000;
        while (next == null && SystemClock.uptimeMillis() < end) {
            sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash started nothing", next);
        return waitLoaded(start(next));
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one asked for last (startActivity or ForResult). */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        return start(intent);
    }

    /** Taps a view and lets the main thread run what the tap posted. */
    public static void click(View v) {
        assertNotNull(v);
        v.performClick();
        idle();
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main thread until the condition holds: network answers come from other threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = SystemClock.uptimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (SystemClock.uptimeMillis() > end) fail("timed out waiting for " + what);
            sleep(25);
        }
    }

    /** Waits until ActivityMain's download chain clienti -> aree -> conferimenti has ended. */
    public static Activity waitLoaded(Activity main) {
        waitFor("the downloads", () -> {
            try {
                java.lang.reflect.Field f = ActivityMain.class.getDeclaredField("mUpdateChecked");
                f.setAccessible(true);
                return f.getBoolean(main);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        return main;
    }

    /** Every text shown in the window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Draws the window into a PNG. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
