/*
 * Shows the details of one Utenza passed in the starting intent and opens three follow-on list
 * screens for it. onCreate styles the action bar, binds the six text views and the buttons, and
 * reads the Utenza from the extras under ARG_UTENZA. It then checks the stored session; without
 * one the screen finishes before anything is shown. updateGui copies the Utenza fields into the
 * views, and onClick forwards the same Utenza to ActivityListaSuperfici, ActivityListaContenitori
 * or ActivityListaSvuotamenti.
 */
package it.obsatix.areariservata.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import it.datamove.differenziatisdk.network.RunnableResponse;
import it.obsatix.areariservata.R;
import it.obsatix.areariservata.ServiceInterface;
import it.obsatix.areariservata.SessionManager;
import it.obsatix.areariservata.models.SvuotamentiDettaglioResponse;
import it.obsatix.areariservata.models.TokenResponse;
import it.obsatix.areariservata.models.Utenza;

import java.util.Calendar;
import java.util.Locale;

public class ActivityDettaglioUtenza extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = ActivityDettaglioUtenza.class.getSimpleName();

    /**
     * Extra key under which the caller must put a Serializable Utenza. onCreate calls getExtras()
     * without a null check, so the intent must carry an extras bundle.
     */
    public static final String ARG_UTENZA = "utenza";

    private TextView textViewCategoria;
    private TextView textViewIndirizzo;
    private TextView textViewNumeroComponenti;
    private TextView textViewSuperficie;
    private TextView textViewGiorniOccupazione;
    private TextView textViewResidenza;

    private int mBaseColor;

    private Utenza mUtenza;

    /**
     * Session read in onCreate. When it is null the activity finishes before updateGui, so code
     * past that check can rely on it being set.
     */
    private TokenResponse mTokenResponse;

    private TextView buttonSvuotamenti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setSubtitle(R.string.dettaglio_utenza);

        mBaseColor = getResources().getColor(R.color.areaRiservataColor);

        ab.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        ab.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_dettaglio_utenza);

        textViewCategoria = findViewById(R.id.categoria);
        textViewIndirizzo = findViewById(R.id.indirizzo);
        textViewNumeroComponenti = findViewById(R.id.numero_componenti);
        textViewSuperficie = findViewById(R.id.superficie);
        textViewGiorniOccupazione = findViewById(R.id.giorni_occupazione);
        textViewResidenza = findViewById(R.id.residenza);

        buttonSvuotamenti = findViewById(R.id.button_svuotamenti);
        buttonSvuotamenti.setText(R.string.button_svuotamenti);

        // Read before the session check. If the extras hold no Utenza under this key, the field
        // stays null and updateGui fails on its first getter.
        mUtenza = (Utenza) getIntent().getExtras().getSerializable(ARG_UTENZA);

        findViewById(R.id.button_superfici).setOnClickListener(this);
        findViewById(R.id.button_contenitori).setOnClickListener(this);
        buttonSvuotamenti.setOnClickListener(this);

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Without a stored session the screen closes at once and returns, so no view is filled and
        // no listener fires.
        mTokenResponse = SessionManager.readSession(this);
        if (mTokenResponse == null) {
            finish();
            return;
        }

        updateGui();

    }

    private void updateSvuotamenti() {

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);

        ServiceInterface.svuotamentiDettaglio(this, mTokenResponse, mUtenza.getUtenzaId(), year, null,1,1,  new RunnableResponse<SvuotamentiDettaglioResponse>() {

            @Override
            public void success(SvuotamentiDettaglioResponse response) {
                super.success(response);
                try {
                    response.getPaging().getElementiTotali();
                    buttonSvuotamenti.setText(R.string.button_svuotamenti);
                } catch(Exception ignored){

                }
            }

            @Override
            public void failure(int code, String message) {
                super.failure(code, message);
            }
        });

    }

    /**
     * The up arrow in the action bar acts like Back. Any other item returns false, which marks it
     * as not handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Dispatches on the view id, and every branch passes the same Utenza as a Serializable extra.
     * The contenitori branch takes its key from that activity's own ARG_UTENZA constant, so sender
     * and reader share one key.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_superfici) {
            Intent i = new Intent(this, ActivityListaSuperfici.class);
            i.putExtra("UTENZA", mUtenza);
            startActivity(i);
        } else if (id == R.id.button_contenitori) {
            Intent i = new Intent(this, ActivityListaContenitori.class);
            i.putExtra(ActivityListaContenitori.ARG_UTENZA, mUtenza);
            startActivity(i);
        } else if (id == R.id.button_svuotamenti) {
            Intent i = new Intent(this, ActivityListaSvuotamenti.class);
            i.putExtra("utenza", mUtenza);
            startActivity(i);
        }
    }

    /**
     * The three numeric fields go through %d in the default locale, so their getters must return
     * integer types. For example, a numero componenti of 3 shows "3". Residence shows the si or no
     * string resource rather than a raw boolean.
     */
    private void updateGui() {

        textViewCategoria.setText(mUtenza.getUtenzaCategoriaDescrizione());
        textViewIndirizzo.setText(mUtenza.getUtenzaIndirizzo());
        textViewNumeroComponenti.setText(String.format(Locale.getDefault(), "%d", mUtenza.getNumeroComponenti()));
        textViewSuperficie.setText(String.format(Locale.getDefault(), "%d", mUtenza.getUtenzaSuperficie()));
        textViewGiorniOccupazione.setText(String.format(Locale.getDefault(), "%d", mUtenza.getGiorniOccupazione()));
        textViewResidenza.setText(mUtenza.isResidente() ? R.string.si : R.string.no);

    }

}
