/*
 * Guides the user through choosing a municipality client, reading its service notes and choosing a
 * street, then shows the collection days for the next thirty days; each step is a fragment in one
 * container. The state is the client id, the notes-dismissed flag, the street and the
 * single-calendar flag, and handleSteps turns it into the fragment to show. Fragments report
 * choices through the listener callbacks, which update the fields and call handleSteps again. A
 * fresh start reads the stored profile, overridden by intent extras. A recreated activity reads
 * its saved state instead.
 */
package it.datamove.obsatix;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.datamove.obsatix.realmobjects.Cliente;
import it.datamove.obsatix.realmobjects.Via;
import it.pelnorel.assets.AssetsUtils;
import it.pelnorel.preferences.PreferencesManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityCalendario extends AppCompatActivity implements ClienteSelectListener, ViaSelectListener, ServizioCalendarioDismissListener, View.OnClickListener {
    /**
     * The cliente id of the client/comune which raccolte calendar is being displayed
     */
    private int mIDCliente = -1;
    /**
     * The Via entity whose calendar is being displayed
     */
    private Via mVia;

    /**
     * Action bar colour, also applied to both summary bars and passed to each fragment.
     */
    private int mBaseColor;

    /**
     * True when the client has a single calendar, so the street is chosen automatically and its
     * summary bar stays hidden; it is not saved because handleSteps works it out again.
     */
    private boolean mViaUnica = false;
    private boolean mServiziDismissed = false;
    /**
     * Parsed in onCreate before the early return, because handleSteps needs it, also when
     * onRestoreInstanceState calls it after onCreate.
     */
    private ArrayList<CalendarioUnico> mCalendarioUnico;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("Calendario raccolte");
        mBaseColor = getResources().getColor(R.color.actionbarColorCalendario);
        actionBar.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        actionBar.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_calendario);

        findViewById(R.id.summaryComune).setBackgroundColor(mBaseColor);
        findViewById(R.id.summaryVia).setBackgroundColor(mBaseColor);

        findViewById(R.id.buttonEditComune).setOnClickListener(this);
        findViewById(R.id.buttonEditVia).setOnClickListener(this);

        Type listType = new TypeToken<List<CalendarioUnico>>() {
        }.getType();
        mCalendarioUnico = new Gson().fromJson(AssetsUtils.loadAssetTextAsString(this, "calendario.json"), listType);

        // A recreated activity takes its state and step from onRestoreInstanceState instead.
        if (savedInstanceState != null)
            return;

        // Profile first, then intent extras, so an extra overrides the stored value and a missing
        // extra keeps it.
        loadProfile();
        loadArgs();

        handleSteps();
    }

    /**
     * Shows the first unfinished step in the order client, service notes, street, calendar. A
     * stored client id that is no longer in the database is reset to -1, which brings back the
     * client list. For a single-calendar client the street is set here, so once the notes are
     * dismissed the street list is skipped and the calendar opens.
     */
    private void handleSteps() {
        if (mIDCliente != -1) {
            // Check cliente is still available
            Cliente cliente = DataManager.getInstance().readCliente(this, mIDCliente);
            // If cliente is not available anymore clear its cliente id
            if (cliente == null)
                mIDCliente = -1;
            else {
                ((TextView) findViewById(R.id.comune)).setText(cliente.getRagioneSociale());

                Via viaUnica = isCalendarioUnico();
                if (viaUnica != null) {
                    mViaUnica = true;
                    mVia = viaUnica;
                }
            }
        }

        if (mIDCliente == -1) {
            // If Comune not selected display comune list
            updateViews();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, FragmentListaComuni.newInstance(mBaseColor))
                    .commit();
        } else if (!mServiziDismissed) {
            // If Servizi calendario have not been dismissed yet, then display them
            updateViews();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, FragmentServiziCalendario.newInstance(mIDCliente, mBaseColor))
                    .commit();
        } else if (mVia == null) {
            // If Via has not been selected yet, show via list
            updateViews();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, FragmentListaVie.newInstance(mIDCliente, mBaseColor))
                    .commit();
        } else {
            // Everything set, setup calendario view
            setupCalendario();
        }
    }

    private void loadArgs() {
        // The default is the current value, so a client id loaded from the profile survives an
        // intent without IDC.
        mIDCliente = getIntent().getIntExtra("IDC", mIDCliente);
        int viaId = getIntent().getIntExtra("IDVIA", -1);
        if (viaId != -1) {
            // The description goes with the id so readVia can tell apart streets that share one
            // id; it is null when the extra is absent.
            String descrizioneVia = getIntent().getStringExtra("DESCRIZIONE_VIA");
            mVia = DataManager.getInstance().readVia(this, viaId, descrizioneVia);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("IDC", mIDCliente);
        outState.putBoolean("SERVIZI_DISMISSED", mServiziDismissed);

        if (mVia != null) {
            outState.putInt("IDVIA", mVia.getIDVia());
            // Only a duplicate street needs its zone stored to be found again; otherwise
            // onRestoreInstanceState reads null.
            if (mVia.isDuplicate())
                outState.putString("DESCRIZIONE_VIA", mVia.getZona());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mIDCliente = savedInstanceState.getInt("IDC", -1);
        int viaId = savedInstanceState.getInt("IDVIA", -1);
        String descrizioneVia = savedInstanceState.getString("DESCRIZIONE_VIA");
        if (viaId != -1)
            mVia = DataManager.getInstance().readVia(this, viaId, descrizioneVia);
        mServiziDismissed = savedInstanceState.getBoolean("SERVIZI_DISMISSED");

        // The step of the restored state replaces the fragment restored with the activity.
        handleSteps();
    }

    private void setupCalendario() {
        updateViews();

        // Builds the window from today at hour, minute and second zero to the same time thirty
        // calendar days later, rolling over the month when needed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Date today = calendar.getTime();

        calendar.add(Calendar.DATE, 30);

        Date thirtyDays = calendar.getTime();

        // The zone is passed only for duplicate streets, matching how the street is saved and
        // restored.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, FragmentGiorniCalendario.newInstance(mIDCliente, mVia.getIDVia(), mVia.isDuplicate() ? mVia.getZona() : null, today, thirtyDays))
                .commit();
    }

    private void loadProfile() {
        // Profile values come from the preferences file named after the package plus _profile; -1
        // means no client or street is stored.
        mIDCliente = PreferencesManager.readInt(this, getPackageName() + "_profile", "idcliente", -1);
        int viaId = PreferencesManager.readInt(this, getPackageName() + "_profile", "idvia", -1);
        if (viaId != -1) {
            String descrizioneVia = PreferencesManager.readString(this, getPackageName() + "_profile", "viadesc");
            mVia = DataManager.getInstance().readVia(this, viaId, descrizioneVia);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBar actionBar = getSupportActionBar();

        if (item.getItemId() == android.R.id.home && actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public void onClienteChange(Cliente cliente) {
        mIDCliente = cliente.getIDCliente();

        ((TextView) findViewById(R.id.comune)).setText(cliente.getRagioneSociale());

        // A new client starts the flow over: its notes are shown again, and the previous client's
        // street and single-calendar choice are dropped.
        mServiziDismissed = false;
        mVia = null;
        mViaUnica = false;

        updateViews();

        handleSteps();
    }

    @Override
    public void onServizioCalendarioDismiss() {
        mServiziDismissed = true;

        updateViews();

        handleSteps();
    }

    /**
     * When calendario.json marks this client as unico, returns the last street that readVie gives.
     * Returns null when the client is not listed, not unico or has no streets.
     */
    private Via isCalendarioUnico() {
        for (CalendarioUnico c : mCalendarioUnico) {
            if (c.idCliente == mIDCliente && c.unico) {
                List<Via> vie = DataManager.getInstance().readVie(this, mIDCliente, false);
                if (vie.size() > 0)
                    return vie.get(vie.size() - 1);
            }
        }

        return null;
    }

    @Override
    public void onViaChange(Via via) {
        mVia = via;

        handleSteps();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonEditComune) {
            // Clears the choice and shows the client list directly instead of going through
            // handleSteps; picking a client later resets the notes flag in onClienteChange.
            mIDCliente = -1;
            mVia = null;

            updateViews();

            findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, FragmentListaComuni.newInstance(mBaseColor))
                    .commit();
        } else if (id == R.id.buttonEditVia) {
            // Ignored until a client is chosen, since the street list needs a client id.
            if (mIDCliente != -1) {
                mVia = null;

                updateViews();

                findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, FragmentListaVie.newInstance(mIDCliente, mBaseColor))
                        .commit();
            }
        }
    }

    /**
     * Shows the client bar once a client is chosen, and the street bar once a street is chosen
     * unless it came from a single calendar. With no street bar, the client bar is aligned to the
     * parent's bottom; passing 0 to addRule removes that rule again.
     */
    private void updateViews() {
        findViewById(R.id.summaryComune).setVisibility(mIDCliente != -1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.summaryVia).setVisibility(mVia != null && !mViaUnica ? View.VISIBLE : View.GONE);

        ((TextView) findViewById(R.id.via)).setText(mVia != null ? mVia.getNomeCompleto() : "-");

        if (mVia == null || mViaUnica) {
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) findViewById(R.id.summaryComune).getLayoutParams());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            findViewById(R.id.summaryComune).setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) findViewById(R.id.summaryComune).getLayoutParams());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            findViewById(R.id.summaryComune).setLayoutParams(layoutParams);
        }
    }

    /**
     * Gson fills these fields from calendario.json by name; only idCliente and unico are read
     * here.
     */
    private class CalendarioUnico {
        int idCliente;
        String comune;
        boolean unico;
    }
}
