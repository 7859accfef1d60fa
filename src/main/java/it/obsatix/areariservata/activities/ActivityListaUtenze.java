/*
 * Loads the utenze linked to the stored session from the server, lists them, and opens a detail
 * screen when a row is tapped. onCreate finishes at once if no session is saved. Otherwise it
 * attaches an inner adapter, backed by an empty list, to a RecyclerView and calls getUtenze.
 * getUtenze blocks the screen with a progress dialog while ServiceInterface.ricercaUtenze runs. On
 * success the response is kept in mUtenze and copied into the adapter; on failure the error text
 * is shown in an alert. Taps go from the row's view holder through the adapter's listener to
 * onItemClick, which reads the tapped item from mUtenze by position.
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
import it.obsatix.areariservata.models.RicercaUtenzeResponse;
import it.obsatix.areariservata.models.TokenResponse;
import it.obsatix.areariservata.models.Utenza;

import java.util.ArrayList;

/**
 * Implements ItemClickListener so that the adapter's rows can report taps back to this screen.
 */
public class ActivityListaUtenze extends AppCompatActivity implements ItemClickListener {
    private final static String TAG = "ActivityListaUtenze";
    private int mBaseColor;
    private AdapterUtenze adapter;
    private TokenResponse mTokenResponse;
    /**
     * Stays null until the first successful load, and holds the same items in the same order as
     * the adapter.
     */
    private RicercaUtenzeResponse mUtenze;
    /**
     * Holds the last progress dialog shown, so that onDestroy can dismiss it if a load is still
     * running.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setSubtitle(R.string.lista_utenze);
        mBaseColor = getResources().getColor(R.color.areaRiservataColor);
        ab.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        ab.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_lista_utenze);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Without a saved session the screen closes before any view is wired and before any
        // request is sent.
        mTokenResponse = SessionManager.readSession(this);
        if (mTokenResponse == null) {
            finish();
            return;
        }
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list, so no rows appear and no tap is possible until the response
        // arrives.
        adapter = new AdapterUtenze(this, new ArrayList<Utenza>());
        adapter.setClickListener(ActivityListaUtenze.this);
        recyclerView.setAdapter(adapter);
        // add a divider after each item for more clarity
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        getUtenze();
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
        switch (item.getItemId()) {

            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return false;
    }

    private void getUtenze() {
        // The dialog is non-cancelable, so it stays up until one of the two callbacks below
        // dismisses it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Operazione in corso");
        pd.setCancelable(false);
        pd.show();
        mProgressDialog = pd;
        ServiceInterface.ricercaUtenze(this, mTokenResponse, new RunnableResponse<RicercaUtenzeResponse>() {
            @Override
            public void success(RicercaUtenzeResponse response) {
                super.success(response);
                // The callback can arrive after the screen is gone. Returning early avoids
                // updating the adapter of a dead screen.
                if (isDestroyed()) {
                    return;
                }
                ActivityListaUtenze.this.mUtenze = response;
                // setItems replaces the contents instead of appending, so a reload would not
                // duplicate rows. The adapter does not notify itself, which is why
                // notifyDataSetChanged follows.
                adapter.setItems(response);
                adapter.notifyDataSetChanged();
                pd.dismiss();
            }

            @Override
            public void failure(int resultCode, String response) {
                super.failure(resultCode, response);
                if (isDestroyed()) {
                    return;
                }
                // The failure text from the service is shown as the alert message without changes.
                showDialog("Errore", response);
                pd.dismiss();
            }
        });
    }

    private void showDialog(final String title, final String message) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Rows exist only after mUtenze is set, and the adapter holds a copy in the same order. So
        // position N in the list is element N here.
        Utenza utenza = mUtenze.get(position);
        Intent i = new Intent(this, ActivityDettaglioUtenza.class);
        // The detail screen must read the item back under the same "utenza" key.
        i.putExtra("utenza", utenza);
        startActivity(i);
    }

    private class AdapterUtenze extends RecyclerView.Adapter<AdapterUtenze.ViewHolder> {

        private final ArrayList<Utenza> mData;
        private final LayoutInflater mInflater;
        private ItemClickListener mClickListener;

        // data is passed into the constructor
        AdapterUtenze(Context context, ArrayList<Utenza> data) {
            this.mInflater = LayoutInflater.from(context);
            // A null list is replaced by an empty one, so getItemCount returns 0 instead of
            // failing.
            this.mData = data == null ? new ArrayList<>() : data;
        }

        // inflates the row layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.row_utenza, parent, false);
            return new ViewHolder(view);
        }

        // binds the data to the TextView in each row
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Utenza utenza = mData.get(position);
            holder.indirizzo.setText(utenza.getUtenzaIndirizzo());
            holder.stato.setText(utenza.getUtenzaStato());
            // Only the exact code "D" gives "Domestica"; for example "N", or any other value,
            // shows "Non domestica".
            holder.tipo.setText(utenza.getUtenzaTipo().equals("D") ? "Domestica" : "Non domestica");
        }

        // total number of rows
        @Override
        public int getItemCount() {
            return mData.size();
        }

        Utenza getItem(int position) {
            return mData.get(position);
        }

        void setClickListener(ItemClickListener itemClickListener) {
            this.mClickListener = itemClickListener;
        }

        void setItems(ArrayList<Utenza> list) {
            // mData is final, so its contents are replaced in place and the list object given to
            // the constructor stays in use.
            mData.clear();
            mData.addAll(list);

        }

        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView indirizzo;
            TextView stato;
            TextView tipo;

            ViewHolder(View itemView) {
                super(itemView);
                indirizzo = itemView.findViewById(R.id.indirizzo);
                stato = itemView.findViewById(R.id.stato);
                tipo = itemView.findViewById(R.id.tipo);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Passes the holder's adapter position to the listener; with no listener set, taps
                // are ignored.
                if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
