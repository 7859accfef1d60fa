/*
 * Lists the invoices of the logged-in session and opens the detail of a tapped one. onCreate
 * checks the stored session, finishing if there is none, sets up an empty RecyclerView adapter and
 * calls getFatture, which requests ServiceInterface.fatture behind a progress dialog. The
 * FattureResponse, used directly as a list of Fattura, is both kept in mFatture and copied into
 * the adapter. A row tap's position therefore picks the same Fattura from mFatture in onItemClick,
 * which passes it to ActivityDettaglioFattura. Each row shows the total in Italian currency
 * format, a paid or unpaid state with its icon, and the document number with its date.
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
import it.obsatix.areariservata.models.Fattura;
import it.obsatix.areariservata.models.FattureResponse;
import it.obsatix.areariservata.models.TokenResponse;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ActivityListaFatture extends AppCompatActivity implements ItemClickListener {

    private static final String TAG = ActivityListaFatture.class.getSimpleName();

    private int mBaseColor;

    private TokenResponse mTokenResponse;
    /**
     * Last successful response, null until the first load succeeds. Its indices match the adapter
     * rows, and before the first success there are no rows to tap.
     */
    private FattureResponse mFatture;
    /**
     * Dialog of the latest load, kept so onDestroy can dismiss it.
     */
    private ProgressDialog mProgressDialog;

    private AdapterFatture adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setSubtitle(R.string.lista_fatture);

        mBaseColor = getResources().getColor(R.color.areaRiservataColor);

        ab.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        ab.setDisplayShowHomeEnabled(true);

        // The layout must contain a RecyclerView with id list.
        setContentView(R.layout.activity_lista_fatture);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mTokenResponse = SessionManager.readSession(this);
        if (mTokenResponse == null) {
            finish();
            return;
        }
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterFatture(this, new ArrayList<Fattura>());
        adapter.setClickListener(this);
        list.setAdapter(adapter);
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Runs only after the session check has passed, so the token is set when the request is
        // built.
        getFatture();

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
            this.onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Loads the invoices for the session token. A progress dialog that cannot be cancelled blocks
     * input until success or failure dismisses it, or onDestroy when the screen goes first.
     */
    private void getFatture() {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Operazione in corso");
        pd.setCancelable(false);
        pd.show();
        // Stored in the field as well as captured as pd. The callbacks dismiss pd, while onDestroy
        // reaches the dialog through the field.
        mProgressDialog = pd;

        ServiceInterface.fatture(this, mTokenResponse, new RunnableResponse<FattureResponse>() {

            @Override
            public void success(FattureResponse response) {
                super.success(response);
                // Checking isDestroyed first keeps a late response from touching the adapter or
                // showing a dialog on a screen that is gone.
                if (isDestroyed()) {
                    return;
                }
                mFatture = response;
                // The response itself is the item list. setItems copies it into the adapter's own
                // list, and notifyDataSetChanged makes the rows redraw.
                adapter.setItems(response);
                adapter.notifyDataSetChanged();
                pd.dismiss();
            }

            @Override
            public void failure(int code, String message) {
                super.failure(code, message);
                if (isDestroyed()) {
                    return;
                }
                // The server message is shown as is, and the list keeps what it held before.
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

        // The position comes from the row's adapter position and indexes mFatture directly, valid
        // because the adapter holds a copy of the same list in the same order.
        Fattura fattura = mFatture.get(position);
        Intent i = new Intent(this, ActivityDettaglioFattura.class);
        i.putExtra("fattura", fattura);
        startActivity(i);

    }

    /**
     * Keeps one list instance that is never replaced, only cleared and refilled by setItems, after
     * which the caller must notify the adapter.
     */
    private class AdapterFatture extends RecyclerView.Adapter<AdapterFatture.ViewHolder> {

        private final LayoutInflater mInflater;
        private final ArrayList<Fattura> mData;
        private ItemClickListener mClickListener;

        /**
         * Both formats use the default locale and time zone. parse reads from the start of the
         * text and ignores anything after the seconds, and dfOut keeps only day, month and year.
         */
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat dfOut = new SimpleDateFormat("dd/MM/yyyy");

        /**
         * Italian currency format: dots group thousands, a comma precedes two decimals, and the
         * euro sign is added. For example, 1234.5 gives the digits 1.234,50.
         */
        private NumberFormat mFormat = NumberFormat.getCurrencyInstance(Locale.ITALY);

        // data is passed into the constructor
        AdapterFatture(Context context, ArrayList<Fattura> data) {
            this.mInflater = LayoutInflater.from(context);
            this.mData = data == null ? new ArrayList<Fattura>() : data;
        }

        // inflates the row layout from xml when needed
        @Override
        public AdapterFatture.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.row_fattura, parent, false);
            return new AdapterFatture.ViewHolder(view);
        }

        // binds the data to the TextView in each row
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Fattura fattura = mData.get(position);
            String importo = mFormat.format(fattura.getTotaleImportoDocumento());
            holder.importo.setText(importo);
            // An invoice counts as paid only when its residuo equals zero. For example, a residuo
            // of 0 shows Saldata with the icon visible, while 12.5 shows Da saldare with the icon
            // gone.
            boolean saldata = fattura.getResiduo() == 0;
            holder.stato.setText(saldata ? "Saldata" : "Da saldare");
            holder.imageStato.setVisibility(saldata ? View.VISIBLE : View.GONE);
            // Starts as "-" so that an unparseable date still fills the date slot of the number
            // and date string.
            String dateText = "-";
            try {
                Date date = df.parse(fattura.getDataDocumento());
                dateText = dfOut.format(date);
            } catch (ParseException ignored) {}
            // fattura_numero_data receives the document number and the formatted date as its two
            // format arguments.
            holder.numeroData.setText(getString(R.string.fattura_numero_data, fattura.getNumeroDocumento(), dateText));
        }

        // total number of rows
        @Override
        public int getItemCount() {
            return mData.size();
        }

        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView importo;
            TextView numeroData;
            TextView stato;
            View imageStato;

            ViewHolder(View itemView) {
                super(itemView);
                importo = itemView.findViewById(R.id.importo);
                numeroData = itemView.findViewById(R.id.numero_data);
                stato = itemView.findViewById(R.id.stato);
                imageStato = itemView.findViewById(R.id.image_stato);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // With no listener set, taps are ignored.
                if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            }
        }

        // convenience method for getting data at click position
        Fattura getItem(int id) {
            return mData.get(id);
        }

        // allows clicks events to be caught
        void setClickListener(ItemClickListener itemClickListener) {
            this.mClickListener = itemClickListener;
        }

        /**
         * Copies into the existing list rather than keeping the caller's list, so mFatture and the
         * rows stay separate lists with the same order.
         */
        void setItems(ArrayList<Fattura> items) {
            mData.clear();
            mData.addAll(items);
        }

    }

}
