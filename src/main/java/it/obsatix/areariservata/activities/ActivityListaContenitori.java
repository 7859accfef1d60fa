/*
 * Lists the containers of one Utenza and opens the detail of a tapped container. onCreate reads
 * the Utenza and the session, builds an empty RecyclerView adapter and calls getContenitori, which
 * asks ServiceInterface.dettaglioUtenza for that Utenza's detail behind a progress dialog. On
 * success the response is kept in mDettaglioUtenza and its container list is copied into the
 * adapter; on failure an alert shows the server message. A row tap travels from the ViewHolder
 * through ItemClickListener to onItemClick, which takes the container at that position from the
 * kept response and starts ActivityDettaglioContenitore.
 */
package it.obsatix.areariservata.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.datamove.differenziatisdk.network.RunnableResponse;
import it.obsatix.areariservata.ItemClickListener;
import it.obsatix.areariservata.R;
import it.obsatix.areariservata.ServiceInterface;
import it.obsatix.areariservata.SessionManager;
import it.obsatix.areariservata.models.DettaglioUtenzaResponse;
import it.obsatix.areariservata.models.TokenResponse;
import it.obsatix.areariservata.models.Utenza;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityListaContenitori extends AppCompatActivity implements ItemClickListener {

    private static final String TAG = ActivityListaContenitori.class.getSimpleName();

    /**
     * ActivityDettaglioUtenza uses this same constant when it starts this screen, so the key
     * written and the key read cannot drift apart.
     */
    public static final String ARG_UTENZA = "utenza";

    private int mBaseColor;

    private AdapterContenitori adapter;

    private TokenResponse mTokenResponse;

    private Utenza mUtenza;
    /**
     * Last successful response, null until the first load succeeds. onItemClick indexes its
     * container list by row position, which matches the adapter because setItems copies that same
     * list in the same order. Before the first success the adapter has no rows, so no tap can
     * reach this while it is null.
     */
    private DettaglioUtenzaResponse mDettaglioUtenza;
    /**
     * Dialog of the latest load, kept so onDestroy can dismiss it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setSubtitle(R.string.lista_contenitori);

        mBaseColor = getResources().getColor(R.color.areaRiservataColor);

        ab.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        ab.setDisplayShowHomeEnabled(true);

        // The layout is shared with the utenze list and must contain a RecyclerView with id list.
        setContentView(R.layout.activity_lista_utenze);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The intent must carry extras with a Utenza under ARG_UTENZA, because getContenitori reads
        // its id.
        mUtenza = (Utenza) getIntent().getExtras().getSerializable(ARG_UTENZA);

        mTokenResponse = SessionManager.readSession(this);
        if (mTokenResponse == null) {
            finish();
            return;
        }

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list that the adapter keeps for its whole life. setItems refills
        // this list in place rather than replacing it.
        adapter = new AdapterContenitori(this, new ArrayList<DettaglioUtenzaResponse.Contenitore>());
        adapter.setClickListener(this);
        list.setAdapter(adapter);

        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Runs only after the session check has passed, so mTokenResponse is set when the request
        // is built.
        getContenitori();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running when the screen goes (rotated or closed) takes its progress dialog
        // with it; its callbacks then find the screen destroyed and stop.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * A progress dialog that cannot be cancelled blocks the screen until the request ends. Both
     * success and failure dismiss it, or onDestroy when the screen goes first.
     */
    private void getContenitori() {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Operazione in corso");
        pd.setCancelable(false);
        pd.show();
        // Stored in the field as well as captured as pd. The callbacks dismiss pd, while onDestroy
        // reaches the dialog through the field.
        mProgressDialog = pd;

        ServiceInterface.dettaglioUtenza(this, mTokenResponse, mUtenza.getUtenzaId(), new RunnableResponse<DettaglioUtenzaResponse>() {

            @Override
            public void success(DettaglioUtenzaResponse response) {
                super.success(response);
                // Checking isDestroyed first keeps a late response from touching the adapter or
                // dismissing a dialog on a screen that is gone.
                if (isDestroyed()) {
                    return;
                }
                mDettaglioUtenza = response;
                // setItems only swaps the data, so notifyDataSetChanged is what makes the rows
                // redraw. addAll copies the list, so the response must carry a non-null container
                // list.
                adapter.setItems(response.getContenitori());
                adapter.notifyDataSetChanged();
                pd.dismiss();
            }

            @Override
            public void failure(int code, String message) {
                super.failure(code, message);
                if (isDestroyed()) {
                    return;
                }
                // The server message is shown as is. The list keeps whatever it held before, which
                // is empty on the first load.
                showDialog("Errore", message);
                pd.dismiss();
            }
        });

    }

    /**
     * A plain alert with one OK button; its null listener just closes the alert.
     */
    private void showDialog(String title, String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", null);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    public void onItemClick(View view, int position) {
        // The position comes from the row's adapter position and indexes the kept response, not
        // the adapter, which is valid because both hold the same items in the same order.
        DettaglioUtenzaResponse.Contenitore contenitore = mDettaglioUtenza.getContenitori().get(position);
        Intent i = new Intent(this, ActivityDettaglioContenitore.class);
        i.putExtra("contenitore", contenitore);
        startActivity(i);
    }


    /**
     * Keeps one list instance that is never replaced, only cleared and refilled by setItems. The
     * caller must then notify the adapter for the change to show.
     */
    private class AdapterContenitori extends RecyclerView.Adapter<AdapterContenitori.ViewHolder> {

        private final LayoutInflater mInflater;
        private final ArrayList<DettaglioUtenzaResponse.Contenitore> mData;
        private ItemClickListener mClickListener;
        /**
         * Both formats use the default locale and time zone. parse reads from the start of the
         * text and ignores anything after the seconds, and dfOut keeps only day, month and year,
         * dropping the time.
         */
        private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        private final SimpleDateFormat dfOut = new SimpleDateFormat("dd/MM/yyyy");

        // data is passed into the constructor
        AdapterContenitori(Context context, ArrayList<DettaglioUtenzaResponse.Contenitore> data) {
            this.mInflater = LayoutInflater.from(context);
            // A null list becomes an empty one, so getItemCount never sees null.
            this.mData = data == null ? new ArrayList<DettaglioUtenzaResponse.Contenitore>() : data;
        }

        // inflates the row layout from xml when needed
        @Override
        public AdapterContenitori.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.row_contenitore, parent, false);
            return new AdapterContenitori.ViewHolder(view);
        }

        // binds the data to the TextView in each row
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            DettaglioUtenzaResponse.Contenitore contenitore = mData.get(position);
            // A container without its detail shows these three empty.
            DettaglioUtenzaResponse.Contenitore.ContenitoreDettaglio dettaglio = contenitore.getDettaglio();
            holder.descrizione.setText(dettaglio == null ? "" : dettaglio.getDescrizione());
            holder.matricola.setText(dettaglio == null ? "" : dettaglio.getMatricola());
            holder.tag.setText(dettaglio == null ? "" : dettaglio.getTag());
            Date date;
            String dateText = "";
            try {
                // A date that does not match df leaves the cell empty instead of failing the bind.
                date = df.parse(contenitore.getDataAssociazione());
                dateText = dfOut.format(date);
            } catch (ParseException ignored) {
            }
            holder.dataAssociazione.setText(dateText);
        }

        // total number of rows
        @Override
        public int getItemCount() {
            return mData.size();
        }

        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final TextView descrizione;
            final TextView matricola;
            final TextView tag;
            final TextView dataAssociazione;

            ViewHolder(View itemView) {
                super(itemView);
                descrizione = itemView.findViewById(R.id.descrizione);
                matricola = itemView.findViewById(R.id.matricola);
                tag = itemView.findViewById(R.id.tag);
                dataAssociazione = itemView.findViewById(R.id.data_associazione);
                // The whole row is the click target, not a single view inside it.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // With no listener set, taps are ignored.
                if (mClickListener != null) {
                    mClickListener.onItemClick(view, getAdapterPosition());
                }
            }
        }

        // convenience method for getting data at click position
        DettaglioUtenzaResponse.Contenitore getItem(int id) {
            return mData.get(id);
        }

        // allows clicks events to be caught
        void setClickListener(ItemClickListener itemClickListener) {
            this.mClickListener = itemClickListener;
        }

        /**
         * Copies into the existing list rather than keeping the caller's list, so later changes to
         * the response do not reach the rows until the next setItems.
         */
        void setItems(ArrayList<DettaglioUtenzaResponse.Contenitore> items) {
            mData.clear();
            mData.addAll(items);
        }

    }

}
