/*
 * Shows the surface records of the utenza passed in the launching intent, fetched once from the
 * service when the screen is created. onCreate reads the utenza and the stored session, builds the
 * list with an empty adapter, then calls getDettaglioUtenza. That method shows a blocking progress
 * dialog and, on success, refills the adapter's own list in place; on failure it shows an error
 * dialog. Each row shows the surface, the part subject to the tariff, the tariff percentage and a
 * description.
 */
package it.obsatix.areariservata.activities;

import android.app.ProgressDialog;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.Locale;

public class ActivityListaSuperfici extends AppCompatActivity {

    private static final String TAG = ActivityListaSuperfici.class.getSimpleName();
    public static final String ARG_UTENZA = "UTENZA";

    private AdapterSuperfici adapter;
    private int mBaseColor;
    private TokenResponse mTokenResponse;
    private DettaglioUtenzaResponse mDettaglioUtenza;
    private Utenza mUtenza;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setSubtitle(R.string.superfici);

        mBaseColor = getResources().getColor(R.color.areaRiservataColor);
        ab.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        ab.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_lista_superfici);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The launching intent must carry extras with an Utenza under ARG_UTENZA. With no extras
        // the call on bundle throws, and a missing key leaves mUtenza null, which throws once the
        // adapter is built below.
        Bundle bundle = getIntent().getExtras();
        mUtenza = (Utenza) bundle.getSerializable(ARG_UTENZA);

        mTokenResponse = SessionManager.readSession(this);
        // Without a stored session there is no token to call the service with, so the screen
        // closes before any view is wired or request sent; the return is needed because finish
        // does not stop onCreate.
        if (mTokenResponse == null) { finish(); return; }

        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list so the RecyclerView has an adapter before data
        // arrives; setItems later refills that same list object.
        adapter = new AdapterSuperfici(this, mUtenza.getUtenzaId(), new ArrayList<DettaglioUtenzaResponse.Superficie>());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        getDettaglioUtenza();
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
     * Loads the utenza detail for mUtenza and hands its surfaces to the adapter. The
     * non-cancelable progress dialog stays up until one of the two callbacks dismisses it.
     */
    private void getDettaglioUtenza() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Operazione in corso");
        pd.setCancelable(false);
        pd.show();
        // Kept in a field only so onDestroy can reach the dialog of a load still in flight.
        mProgressDialog = pd;

        ServiceInterface.dettaglioUtenza(this, mTokenResponse, mUtenza.getUtenzaId(), new RunnableResponse<DettaglioUtenzaResponse>() {
            @Override
            public void success(DettaglioUtenzaResponse data) {
                // Runs on success only. The dialog is dismissed on both paths because it is not
                // cancelable and would otherwise block the screen; onDestroy dismisses it when the
                // screen goes first.
                super.success(data);
                // Returning here also skips pd.dismiss, which onDestroy has already done.
                if (isDestroyed()) {
                    return;
                }
                mDettaglioUtenza = data;
                // setItems does not notify the RecyclerView itself, so the notifyDataSetChanged
                // that follows is what makes the new rows appear.
                adapter.setItems(data.getSuperfici());
                adapter.notifyDataSetChanged();
                pd.dismiss();
            }

            @Override
            public void failure(int responseCode, String errorMessage) {
                super.failure(responseCode, errorMessage);
                if (isDestroyed()) {
                    return;
                }
                // The server's message is shown under the title Errore, and the list stays as it
                // was (empty for this screen).
                showDialog("Errore", errorMessage);
                pd.dismiss();
            }
        });
    }

    /**
     * Builds a one-button alert; the OK button has no listener, so pressing it only closes the
     * dialog.
     */
    private void showDialog(String title, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(
                "OK",
                null);
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Adapter over a list of surfaces, one row_superficie row per entry.
     */
    private class AdapterSuperfici extends RecyclerView.Adapter<AdapterSuperfici.ViewHolder> {

        private final LayoutInflater mInflater;
        private final ArrayList<DettaglioUtenzaResponse.Superficie> mData;
        private final int mUtenzaId;
        /**
         * Stays null unless setClickListener is called, and row clicks are ignored while it is
         * null.
         */
        private ItemClickListener mClickListener;

        AdapterSuperfici(Context context, int utenzaId, ArrayList<DettaglioUtenzaResponse.Superficie> items) {
            mInflater = LayoutInflater.from(context);
            // A null list becomes a new empty one; any other list is used as the adapter's backing
            // list, so changes to it show after a notify.
            mData = items == null ? new ArrayList<DettaglioUtenzaResponse.Superficie>() : items;
            mUtenzaId = utenzaId;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.row_superficie, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            DettaglioUtenzaResponse.Superficie item = mData.get(position);
            viewHolder.superficie.setText(String.format(Locale.getDefault(), "%d", item.getSuperficie()));
            // Integer arithmetic that multiplies before dividing, so the result truncates: surface
            // 125 at 60% gives 7500 / 100 = 75, and 33 at 50% gives 1650 / 100 = 16.
            viewHolder.assoggettata.setText(String.format(Locale.getDefault(), "%d", (item.getSuperficie() * item.getPagantePerc()) / 100));
            // %% prints a literal percent sign, so a value of 60 shows as "60%".
            viewHolder.applicazioneTariffa.setText(String.format(Locale.getDefault(), "%d%%", item.getPagantePerc()));
            viewHolder.descrizione.setText(item.getDescrizioneTipo());
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        DettaglioUtenzaResponse.Superficie getItem(int id) {
            return mData.get(id);
        }

        void setClickListener(ItemClickListener itemClickListener) {
            this.mClickListener = itemClickListener;
        }

        /**
         * Replaces the contents in place, keeping the list reference given to the constructor;
         * callers must notify the RecyclerView afterwards.
         */
        void setItems(ArrayList<DettaglioUtenzaResponse.Superficie> items) {
            mData.clear();
            mData.addAll(items);
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView superficie;
            TextView assoggettata;
            TextView applicazioneTariffa;
            TextView descrizione;

            ViewHolder(View itemView) {
                super(itemView);

                superficie = itemView.findViewById(R.id.superficie);
                assoggettata = itemView.findViewById(R.id.assoggettata);
                applicazioneTariffa = itemView.findViewById(R.id.applicazione_tariffa);
                descrizione = itemView.findViewById(R.id.descrizione);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the data is being
                // refreshed; the listener receives that value unchanged.
                if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
