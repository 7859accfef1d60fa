package it.obsatix.areariservata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import it.datamove.obsatix.AppDriver;

/** The taps that reach the reserved area (home tile Opzioni, entry "Area riservata") and its dialogs. */
final class AreaRiservataDriver {

    private AreaRiservataDriver() {
    }

    /** The launcher, the home, tile b9 (Opzioni), entry 1: what the entry opens (login, or Riepilogo with a session). */
    static Activity open() {
        return fromOpzioni(opzioni());
    }

    /**
     * The launcher, the home, tile b9: Opzioni. The home is paused as the system pauses it when
     * another screen covers it (its onPause stops the banner timer, which would hold the
     * AsyncTask queue for 20 s at a time).
     */
    static Activity opzioni() {
        Activity main = AppDriver.startApp();
        AppDriver.click(main.findViewById(it.datamove.obsatix.R.id.b9));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        return AppDriver.next(main);
    }

    /** Taps "Area riservata" in Opzioni; starts the screen it opens, and the Riepilogo when that one forwards to it. */
    static Activity fromOpzioni(Activity opzioni) {
        ListView list = opzioni.findViewById(it.datamove.obsatix.R.id.list);
        assertEquals("Area riservata", list.getAdapter().getItem(1));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        AppDriver.idle();
        Activity area = AppDriver.next(opzioni);
        return area.isFinishing() ? AppDriver.next(area) : area;
    }

    /** Logs in from the login screen and returns the Riepilogo it opens. */
    static Activity login(Activity login, String username, String password) {
        type(login, R.id.username, username);
        type(login, R.id.password, password);
        AppDriver.click(login.findViewById(R.id.button_enter));
        AppDriver.waitFor("the login", login::isFinishing);
        return AppDriver.next(login);
    }

    /** The dialog of a DialogFragment shown under that tag. */
    static Dialog fragmentDialog(Activity activity, String tag) {
        AppDriver.idle();
        DialogFragment f = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, f);
        return f.getDialog();
    }

    /** Waits for the answer of a network call: a message dialog (not the progress one) shown after the given count. */
    static List<String> waitMessage(int shownBefore) {
        AppDriver.waitFor("a message dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return ShadowDialog.getShownDialogs().size() > shownBefore && d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return texts(ShadowDialog.getLatestDialog());
    }

    /** Like waitMessage, the dialog itself. */
    static Dialog waitDialog(int shownBefore) {
        waitMessage(shownBefore);
        return ShadowDialog.getLatestDialog();
    }

    static int shown() {
        return ShadowDialog.getShownDialogs().size();
    }

    static List<String> texts(Dialog d) {
        return texts(d.getWindow().getDecorView());
    }

    /** Every visible text under the view, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Types into a field of the screen or dialog. */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    /** Waits until the list has rows, lays it out and returns it. */
    static RecyclerView list(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.list);
        AppDriver.waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows);
        return list;
    }

    /** The texts of every row of a RecyclerView (bound one by one, whatever is on screen). */
    static List<List<String>> rows(RecyclerView list) {
        List<List<String>> out = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(texts(h.itemView));
        }
        return out;
    }

    /** Taps row i of a RecyclerView as a person does. */
    static void tapRow(RecyclerView list, int i) {
        AppDriver.idle();
        list.scrollToPosition(i);
        AppDriver.idle();
        AppDriver.click(list.findViewHolderForAdapterPosition(i).itemView);
    }
}
