package it.obsatix.areariservata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import it.datamove.obsatix.AppDriver;

/** The taps that reach the reserved area (home tile Opzioni, entry "Area riservata"), its lists and its dialogs. */
final class AreaRiservataDriver {

    private AreaRiservataDriver() {
    }

    /** The launcher, the home, tile b9 (Opzioni), entry 1: what the entry opens (login, or Riepilogo with a session). */
    static Activity open() {
        Activity opzioni = AppDriver.openTile(it.datamove.obsatix.R.id.b9);
        ListView list = opzioni.findViewById(it.datamove.obsatix.R.id.list);
        assertEquals("Area riservata", list.getAdapter().getItem(1));
        AppDriver.clickItem(list, 1);
        Activity area = AppDriver.next(opzioni);
        // with a session the login screen forwards to the Riepilogo
        return area.isFinishing() ? AppDriver.next(area) : area;
    }

    /** Logs in from the login screen and returns the Riepilogo it opens. */
    static Activity login(Activity login, String username, String password) {
        AppDriver.type(login, R.id.username, username);
        AppDriver.type(login, R.id.password, password);
        AppDriver.click(login.findViewById(R.id.button_enter));
        AppDriver.waitFor("the login", login::isFinishing);
        return AppDriver.next(login);
    }

    /** The seed user (mario.rossi) logged in: the Riepilogo. */
    static Activity riepilogo() {
        return login(open(), "mario.rossi", "Password1");
    }

    /** The seed user's Riepilogo, then Utenze. */
    static Activity utenze() {
        Activity riepilogo = riepilogo();
        AppDriver.click(riepilogo.findViewById(R.id.button_utenze));
        return AppDriver.next(riepilogo);
    }

    /** The dialog of a DialogFragment shown under that tag. */
    static Dialog fragmentDialog(Activity activity, String tag) {
        AppDriver.idle();
        DialogFragment f = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, f);
        return f.getDialog();
    }

    /** How many progress dialogs are showing. */
    static long progressShowing() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog && d.isShowing()).count();
    }

    /** Idles half a second, so that the answers still on their way arrive. */
    static void settle() {
        long end = System.currentTimeMillis() + 500;
        AppDriver.waitFor("half a second", () -> System.currentTimeMillis() > end);
    }

    /** Waits until the screen's list (R.id.list) has rows and returns it. */
    static RecyclerView list(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.list);
        AppDriver.waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows);
        return list;
    }

    /** The texts of every row of a RecyclerView (bound one by one, whatever is on screen). */
    @SuppressWarnings("unchecked")
    static List<List<String>> rows(RecyclerView list) {
        List<List<String>> out = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(AppDriver.texts(h.itemView));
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
