/*
 * Shows a searchable list of every waste item accepted by any collection method, and opens an HTML
 * detail dialog when a row is tapped. onCreate reads all Conferimento records once into
 * mConferimenti. filterRifiuti then rebuilds mRifiutiConferimentiFiltrati in place from that
 * snapshot. The adapter wraps that same list instance, so each rebuild ends with
 * notifyDataSetChanged. The search view in the options menu calls filterRifiuti on every
 * keystroke, on submit and on close. onConferimentoChange opens the per-method screen, passing the
 * method id and description as extras.
 */
package it.datamove.obsatix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import it.datamove.obsatix.cells.CellConferimento;
import it.datamove.obsatix.cells.CellRifiutoConferimentoFiltrato;
import it.datamove.obsatix.realmobjects.Conferimento;
import it.datamove.obsatix.realmobjects.RifiutoConferimento;
import it.datamove.differenziatisdk.models.RifiutoConferimentoFiltrato;
import it.pelnorel.assets.AssetsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityDoveLoButto extends AppCompatActivity implements ConferimentoSelectListener {

    private static final String TAG = "ActivityDoveLoButto";

    /**
     * Shared by reference with mAdapterFiltrato, so it must be cleared and refilled, never
     * reassigned; a new list object would leave the adapter showing the old one.
     */
    private List<RifiutoConferimentoFiltrato> mRifiutiConferimentiFiltrati;
    /**
     * Action bar color, also handed to every cell so the rows match the screen.
     */
    private int mBaseColor;

    private ListView mList;
    /**
     * Filled once in onCreate; each search filters this snapshot instead of reading DataManager
     * again.
     */
    private List<Conferimento> mConferimenti;
    private AdapterRifiutiConferimentiFiltrati mAdapterFiltrato;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sfruttiamo l'ActionBar inserendo tasto back
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("Dove lo butto?");

        mBaseColor = getResources().getColor(R.color.actionbarColorDoveLoButto);
        actionBar.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        actionBar.setDisplayShowHomeEnabled(true);

        // Applica il layout
        setContentView(R.layout.activity_dove_lo_butto);

        mList = findViewById(R.id.list);

        mConferimenti = DataManager.getInstance().readAllConferimenti(this);

        mRifiutiConferimentiFiltrati = new ArrayList<>();
        // The adapter must exist before filterRifiuti(null) runs, because filterRifiuti calls
        // notifyDataSetChanged on it.
        mAdapterFiltrato = new AdapterRifiutiConferimentiFiltrati(this, R.layout.cell_rifiuto_conferimento, mRifiutiConferimentiFiltrati);
        mList.setAdapter(mAdapterFiltrato);
        // A null filter keeps every accepted item of every method, so the screen opens with the
        // full sorted list.
        filterRifiuti(null);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes the filtered list directly, because the adapter is backed
                // by that list and the ListView has no header rows.
                showInfo(mRifiutiConferimentiFiltrati.get(position));
            }
        });
    }

    /**
     * Fills the %NOME%, %DESCRIZIONE% and %IMG% placeholders of the dettaglio_rifiuto.html asset
     * with the item's description, notes and icon URL, then shows the page in a WebView inside a
     * dialog. If loading the asset or any replacement throws, only the stack trace is printed and
     * no dialog appears. String.replace throws on a null replacement value.
     */
    private void showInfo(RifiutoConferimentoFiltrato item) {
        try {
            // Carica l'html della modale
            String html = AssetsUtils.loadAssetTextAsString(this, "dettaglio_rifiuto.html");
            html = html.replace("%NOME%", item.getDescrizioneRifiuto());
            html = html.replace("%DESCRIZIONE%", item.getNote());
            html = html.replace("%IMG%", item.getUrlIconaRifiuto());

            // Crea il contenuto della modale (webview che carica l'html)
            WebView webview = (WebView) getLayoutInflater().inflate(R.layout.inc_webview, null);

            // Crea l'alert
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Informazioni");
            alert.setView(webview);
            alert.setCancelable(true);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                // The empty listener still gives the dialog an Ok button, because AlertDialog
                // dismisses itself after any button click.
                public void onClick(DialogInterface dialog, int whichButton) {}
            });

            // Mostra il boxdialog e carica il contenuto html nella webview
            alert.show();
            // The HTML is passed as data with a null base URL, so the image URL put in place of
            // %IMG% needs to be absolute to load.
            webview.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Sends the extras IDMODCONF and DESCMODCONF that ActivityListaRifiutiConferimento reads in
     * its loadArgs, where the id selects the Conferimento whose lists are shown.
     */
    @Override
    public void onConferimentoChange(Conferimento item) {

        // Apre la lista dei rifiuti della modalità di conferimento scelta
        Intent intent = new Intent();
        intent.putExtra("IDMODCONF", item.getIDModalitaConferimento());
        intent.putExtra("DESCMODCONF", item.getDescrizione());
        intent.setClass(this, ActivityListaRifiutiConferimento.class);

        startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dovelobutto, menu);

        // Filtra la lista mentre l'utente digita nella SearchView
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The cast assumes the action_search item in menu_dovelobutto declares an androidx
        // SearchView as its action view.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterRifiuti(query);
                // Returning false lets the SearchView also perform its default submit action after
                // the list is filtered.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                filterRifiuti(newText);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search restores the unfiltered list; returning false lets the
                // default close behaviour go ahead.
                filterRifiuti(null);
                return false;
            }
        });
        return true;
    }

    /**
     * Case-insensitive substring match on the item description; null or empty text keeps
     * everything. For example, "PLAST" becomes "plast" and keeps "Bottiglia di plastica". One
     * entry is added per method/item pair, so an item accepted by two methods appears twice, once
     * with each method's description and icon.
     */
    private void filterRifiuti(String text) {

        if (text != null) {
            // The query is lowercased once here, while each description is lowercased at
            // comparison time, so both sides of contains() are compared in the same case.
            text = text.toLowerCase();
        }

        mRifiutiConferimentiFiltrati.clear();

        // Crea e popola la lista mRifiutiConferimentiFiltrati, che va in sintesi a
        // sostituire e diventare la sorgente dati per il controllo list
        for (Conferimento conferimento : mConferimenti) {
            for (RifiutoConferimento rifiuto : conferimento.getRifiutiAmmessi()) {

                if (!TextUtils.isEmpty(text) && !rifiuto.getDescrizione().toLowerCase().contains(text)) {
                    continue;
                }
                mRifiutiConferimentiFiltrati.add(new RifiutoConferimentoFiltrato(
                        rifiuto.getDescrizione(),
                        conferimento.getDescrizione(),
                        conferimento.getIDModalitaConferimento(),
                        conferimento.getUrlIcona(),
                        rifiuto.getUrlIcona(),
                        rifiuto.getNote()));
            }
        }

        // Mette in ordine
        Collections.sort(mRifiutiConferimentiFiltrati);

        // Notifica al controllo che il contenuto della sua sorgente dati è cambiata, e torna in cima
        mAdapterFiltrato.notifyDataSetChanged();
        // Jumps back to the first row, so a narrowed list is not left scrolled past its new end.
        mList.setSelection(0);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final ActionBar actionBar = getSupportActionBar();

        // Up navigation is handled only while DISPLAY_HOME_AS_UP is set, which onCreate enables.
        if (item.getItemId() == android.R.id.home && actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {

            this.onBackPressed();
            return true;
        }
        // Every other item, including the search action, is reported as not handled.
        return false;
    }


    /**
     * Rows for collection methods drawn as CellConferimento. A recycled convertView is cast
     * without a check, so the list must only hand back views this adapter created.
     */
    private class AdapterConferimenti extends ArrayAdapter<Conferimento> {
        private int mResource = R.layout.cell_conferimento;
        private final Context mContext;

        public AdapterConferimenti(Context context, List<Conferimento> objects) {
            super(context, R.layout.cell_conferimento, objects);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CellConferimento cell = (CellConferimento)convertView;

            // La cella si deve creare
            if (cell == null) {
                // A new cell is built only when there is no view to reuse, and it gets the screen
                // color.
                cell = new CellConferimento(mContext, null, mResource, mBaseColor);
            }

            cell.setItem(getItem(position));

            return cell;
        }

    }


    /**
     * Rows for the filtered items drawn as CellRifiutoConferimentoFiltrato, using the layout
     * passed in (cell_rifiuto_conferimento from onCreate). Recycled views are cast directly,
     * relying on the ListView returning only cells this adapter made.
     */
    private class AdapterRifiutiConferimentiFiltrati extends ArrayAdapter<RifiutoConferimentoFiltrato> {
        private int mResource;
        private final Context mContext;

        public AdapterRifiutiConferimentiFiltrati(Context context, int resource, List<RifiutoConferimentoFiltrato> objects) {
            super(context, resource, objects);
            mResource = resource;
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CellRifiutoConferimentoFiltrato cell = (CellRifiutoConferimentoFiltrato)convertView;

            // La cella si deve creare
            if (cell == null) {
                cell = new CellRifiutoConferimentoFiltrato(mContext, null, mResource, mBaseColor);
            }

            // Binding runs for both new and reused cells, because a recycled cell still shows the
            // item of its previous row.
            cell.setItem(getItem(position));

            return cell;
        }
    }


}
