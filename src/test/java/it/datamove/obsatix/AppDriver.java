package it.datamove.obsatix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Drives the app under Robolectric the way a person does: the launcher activity, the 3 s splash,
 * the activities each screen starts, the taps on lists and dialogs, and the answers of the stub
 * servers arriving on the main thread. Shared by the start command (StartApp) and the tests.
 */
public final class AppDriver {

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();
    /** The activities another one covers (next), paused until they come back (comeBack). */
    private static final Set<Activity> PAUSED = Collections.newSetFromMap(new WeakHashMap<>());

    private AppDriver() {
    }

    // --- activities ---

    /** The intent the launcher sends, as the app's icon on the home screen does. */
    public static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        return launch;
    }

    /** The launcher activity resolved from the manifest, through the splash, to ActivityMain. */
    public static Activity startApp() {
        StubServer.start();
        Activity splash = start(launcher());
        // The splash's Timer runs on its own thread and starts the main screen after 3000 ms.
        Intent next = null;
        long end = System.currentTimeMillis() + 10000;
        while (next == null && System.currentTimeMillis() < end) {
            sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash started nothing", next);
        return waitLoaded(start(next));
    }

    /** The launcher, the home, and the screen one of the home's tiles (R.id.b1 ... R.id.b9) opens. */
    public static Activity openTile(int tile) {
        Activity main = startApp();
        click(main.findViewById(tile));
        return next(main);
    }

    /** The launcher, the home, tile b9 (Opzioni), and the screen that entry of Opzioni opens. */
    public static Activity openOption(String entry) {
        Activity opzioni = openTile(R.id.b9);
        clickItem(opzioni.findViewById(R.id.list), entry);
        return next(opzioni);
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    public static Activity start(Intent intent) {
        pauseWhatEarlierTestsLeft();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the activity that the given one asked for last (startActivity or ForResult). The given
     * one is paused first, as the system pauses the activity a new one covers (ActivityMain stops
     * its 20 s banner task only in onPause; left running, it holds the AsyncTask queue).
     */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        pause(from);
        return start(intent);
    }

    /** An activity another one covered comes back to the front (Back): paused (if next has not), stopped, restarted, resumed. */
    public static void comeBack(Activity activity) {
        pause(activity);
        CONTROLLERS.get(activity).stop().restart().resume();
        PAUSED.remove(activity);
        idle();
    }

    /** Home (or another app) while the screen is on the front: paused, stopped and its state saved, until it comes back (comeBack). */
    public static void goHome(Activity activity) {
        pause(activity);
        CONTROLLERS.get(activity).stop().saveInstanceState(new Bundle());
        idle();
    }

    /** Back before the screen's requests have their answers: the activity finishes and is destroyed. */
    public static void leave(Activity activity) {
        activity.finish();
        pause(activity);
        CONTROLLERS.remove(activity).stop().destroy();
        PAUSED.remove(activity);
    }

    /**
     * The activities an earlier test left on the front are paused: that app is gone (an ActivityMain
     * left resumed would go on rotating its banner, holding the AsyncTask queue 20 s at a time).
     */
    private static void pauseWhatEarlierTestsLeft() {
        for (Activity activity : new ArrayList<>(CONTROLLERS.keySet())) {
            if (activity.getApplication() == RuntimeEnvironment.getApplication()) continue;
            pause(activity);
            CONTROLLERS.remove(activity);
            PAUSED.remove(activity);
        }
    }

    /** The activity leaves the front: onPause, once, until it comes back. */
    private static void pause(Activity activity) {
        if (PAUSED.add(activity)) CONTROLLERS.get(activity).pause();
    }

    /** The device is turned: the activity on the front is recreated (its state saved and restored); the new one. */
    public static Activity rotate(Activity activity) {
        ActivityController<? extends Activity> controller = CONTROLLERS.remove(activity);
        controller.recreate();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /**
     * The device is turned while the answer to what {@code request} sends is held back, as on a slow
     * network; then the answer comes, and the turned activity is returned.
     */
    public static Activity rotateBeforeTheAnswer(Activity activity, Runnable request) {
        StubServer.setHeld(true);
        request.run();
        Activity turned = rotate(activity);
        StubServer.setHeld(false);
        waitAnswers();
        return turned;
    }

    /** Hands the result the started activity set back to the one that started it for a result. */
    public static void returnResult(Activity from, Activity started) {
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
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

    // --- the main thread ---

    /** Runs what is due on the main thread. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main thread until the condition holds: network answers come from other threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep(25);
        }
    }

    /**
     * Waits until every request of the app has its answer, and runs the answers on the main thread
     * (an answer that sends another request waits for that one too): NetworkInterface makes each
     * request on a thread of that name, which posts the answer and ends.
     */
    public static void waitAnswers() {
        waitFor("the answers", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("NetworkInterface"))
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    // --- taps and typing ---

    /** Taps a view and lets the main thread run what the tap posted. */
    public static void click(View v) {
        assertNotNull(v);
        v.performClick();
        idle();
    }

    /** Taps the first view in the tree that shows exactly that text (a tab, a label). */
    public static void clickText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            click(root);
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (texts(((ViewGroup) root).getChildAt(i)).contains(text)) {
                    clickText(((ViewGroup) root).getChildAt(i), text);
                    return;
                }
            }
        }
        fail("nothing shows " + text);
    }

    /** Taps the first row that shows the text, in a list shown on screen. */
    public static void clickItem(Activity activity, String text) {
        clickItem(activity.getWindow().getDecorView(), text);
    }

    /** Taps the first row that shows the text, in a list shown under the view (or the list itself). */
    public static void clickItem(View root, String text) {
        for (AbsListView list : lists(root, new ArrayList<>())) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row).contains(text)) {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    idle();
                    return;
                }
            }
        }
        fail("no row \"" + text + "\" in " + texts(root));
    }

    /** Taps the row at that position of a list or grid. */
    public static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Types into a field of the screen. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Types into a field of the dialog. */
    public static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    // --- what the screen shows ---

    /** The text the view with that id shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every text shown in the window, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Every text shown in the dialog, in layout order. */
    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** Every text shown in the view's tree, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The texts of every row of the lists shown on screen, a row's texts joined by " | ". */
    public static List<String> rows(Activity activity) {
        return rows(activity.getWindow().getDecorView());
    }

    /** The texts of every row of the lists shown under the view (or the list itself), a row's texts joined by " | ". */
    public static List<String> rows(View root) {
        List<String> out = new ArrayList<>();
        for (AbsListView list : lists(root, new ArrayList<>())) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    /** The lists shown under the view (the view itself included) that have an adapter, depth first. */
    private static List<AbsListView> lists(View v, List<AbsListView> out) {
        if (v instanceof AbsListView && v.isShown() && ((AbsListView) v).getAdapter() != null) out.add((AbsListView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** The first visible view of that class in the dialog (depth first), or null. */
    public static <T extends View> T find(Dialog dialog, Class<T> type) {
        return find(dialog.getWindow().getDecorView(), type);
    }

    /** The first visible view of that class in the tree (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The map of the SupportMapFragment R.id.map among those fragments, once it is ready. */
    public static GoogleMap map(FragmentManager fragments) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragments.findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        assertNotNull("no map", map[0]);
        return map[0];
    }

    // --- dialogs ---

    /** The dialog shown last. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the AlertDialog shown last. */
    public static void dialogButton(int which) {
        click(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
    }

    /** How many dialogs have been shown so far. */
    public static int dialogsShown() {
        return ShadowDialog.getShownDialogs().size();
    }

    /** Waits for the answer of a network call: a message dialog (not the progress one) shown after the given count. */
    public static Dialog waitDialog(int shownBefore) {
        waitFor("a message dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return dialogsShown() > shownBefore && d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Like waitDialog, the texts the dialog shows. */
    public static List<String> waitMessage(int shownBefore) {
        return texts(waitDialog(shownBefore));
    }

    // --- the device ---

    /**
     * The device's GPS fix at that point: the location permission granted, the GPS on, a fresh fix
     * (the app asks for a new one at most every 5 s, so the clock moves on 6 s first).
     */
    public static void gpsFix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        idle();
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
