/*
 * Guides the user through three choices: a municipality, then a street-bin waste category, then
 * the collection areas for that pair. Each choice arrives through a listener callback, which
 * stores the chosen ID and calls goNext. goNext refreshes the two summary bars and swaps the
 * matching fragment into fragment_container. On start, loadProfile restores a municipality saved
 * in preferences. The edit buttons clear choices so the user can step back, and picking an area
 * opens ActivityArea.
 */
package it.datamove.obsatix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import it.datamove.obsatix.realmobjects.Area;
import it.datamove.obsatix.realmobjects.Cliente;
import it.datamove.obsatix.realmobjects.RifiutoContenitore;
import it.pelnorel.preferences.PreferencesManager;

public class ActivityContenitoriStradali extends AppCompatActivity implements
        ClienteSelectListener,
        RifiutoContenitoreSelectListener,
        AreaSelectListener,
        View.OnClickListener {
    private static final String TAG = "ActivityContenitoriStradali";
    /**
     * The value -1 means no municipality is chosen yet; loadProfile, goNext and onClick all test
     * against it.
     */
    private int mIDCliente = -1;
    /**
     * The value -1 means no waste category is chosen; it is reset whenever the municipality is
     * edited, because the category list depends on the municipality.
     */
    private int mIDCategoriaRifiuto = -1;
    /**
     * Read once in onCreate and passed to the summary bars and to every fragment, so they all
     * share the action bar colour.
     */
    private int mBaseColor;

    /**
     * Limits which list goNext may open; NONE lets it pick the first step still missing.
     */
    private enum NextFragment{
        NONE, CLIENTE, RIFIUTO
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("Contenitori stradali");
        mBaseColor = getResources().getColor(R.color.actionbarColorContenitoriStradali);
        actionBar.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_contenitori_stradali);
        findViewById(R.id.summaryComune).setBackgroundColor(mBaseColor);
        findViewById(R.id.summaryRifiuto).setBackgroundColor(mBaseColor);
        findViewById(R.id.buttonEditComune).setOnClickListener(this);
        findViewById(R.id.buttonEditRifiuto).setOnClickListener(this);
        // When a profile loads, onClienteChange has already called goNext, so this call only
        // covers the case where no municipality is saved.
        if (!loadProfile())
            goNext(NextFragment.NONE);
    }

    /**
     * Reads the saved id from the preferences group named after the package plus "_profile". An id
     * that DataManager can no longer find is treated as -1. Returns true only when a municipality
     * was restored and shown.
     */
    private boolean loadProfile() {
        mIDCliente = PreferencesManager.readInt(this, getPackageName() + "_profile", "idcliente", -1);
        if (mIDCliente != -1) {
            if (DataManager.getInstance().readCliente(this, mIDCliente) == null)
                mIDCliente = -1;
        }
        if (mIDCliente != -1) {
            onClienteChange(DataManager.getInstance().readCliente(this, mIDCliente));
            return true;
        }

        return false;
    }

    @Override
    public void onClienteChange(Cliente cliente) {
        // A null municipality leaves mIDCliente unchanged and shows "-" as its name.
        String rs = "-";
        if (cliente != null) {
            mIDCliente = cliente.getIDCliente();
            rs = cliente.getRagioneSociale();
        }
        TextView tvCliente = findViewById(R.id.comune);
        tvCliente.setText(rs);
        goNext(NextFragment.NONE);
    }

    private void goNext(NextFragment next) {
        // Each summary bar is visible only while its choice is set, so the bars always mirror the
        // two ID fields.
        findViewById(R.id.summaryComune).setVisibility(mIDCliente != -1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.summaryRifiuto).setVisibility(mIDCategoriaRifiuto != -1 ? View.VISIBLE : View.GONE);

        if (mIDCategoriaRifiuto == -1) {
            // Senza rifiuto selezionato il riepilogo del comune resta ancorato in fondo
            final RelativeLayout.LayoutParams summaryComuneLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.summaryComune).getLayoutParams();
            summaryComuneLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            findViewById(R.id.summaryComune).setLayoutParams(summaryComuneLayoutParams);
        } else {
            final RelativeLayout.LayoutParams summaryComuneLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.summaryComune).getLayoutParams();
            // Passing 0 removes the bottom anchor, leaving the bar's position to its other layout
            // rules.
            summaryComuneLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            findViewById(R.id.summaryComune).setLayoutParams(summaryComuneLayoutParams);
        }

        // Example: with both IDs at -1 and next NONE, the municipalities list opens. With a
        // municipality set and the category at -1, the waste list opens. With both set,
        // FragmentAree opens for that pair.
        if (mIDCliente == -1 && (next == NextFragment.NONE || next == NextFragment.CLIENTE)) {
            Fragment f = FragmentListaComuni.newInstance(mBaseColor);
            // The first step replaces the container without the fade used by the later steps.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f).commit();
        }else if (mIDCategoriaRifiuto == -1 && (next == NextFragment.NONE || next == NextFragment.RIFIUTO)) {
            Fragment f = FragmentListaRifiutiContenitori.newInstance(mIDCliente, mBaseColor);
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, f).commit();
        } else {
            Fragment f = FragmentAree.newInstanceWithCategoriaRifiuto(mIDCliente, mIDCategoriaRifiuto, 2, mBaseColor);
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, f).commit();
        }
    }

    @Override
    public void onRifiutoChange(RifiutoContenitore rifiuto) {
        // Unlike onClienteChange, this expects a non-null rifiuto and reads it directly.
        mIDCategoriaRifiuto = rifiuto.getIDCategoriaRifiuto();
        TextView tvRifiuto = findViewById(R.id.rifiuto);
        tvRifiuto.setText(rifiuto.getDescrizione());
        goNext(NextFragment.NONE);
    }

    @Override
    public void onAreaChange(Area area) {
        Intent i = new Intent();
        i.setClass(this, ActivityArea.class);
        // ActivityArea receives only the area id, under the key "IDAREA".
        i.putExtra("IDAREA", area.getIDAreaRaccolta());
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBar actionBar = getSupportActionBar();
        // Up acts like Back only while the home-as-up option is set; otherwise the method returns
        // false.
        if ((android.R.id.home == item.getItemId()) && (actionBar != null)) {
            if ((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
                onBackPressed();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonEditComune) {
            // Editing the municipality also clears the category, so goNext falls into its first
            // branch and shows the municipalities list.
            mIDCliente = -1;
            mIDCategoriaRifiuto = -1;
            goNext(NextFragment.CLIENTE);
        } else if (v.getId() == R.id.buttonEditRifiuto) {
            // Editing only the category keeps the municipality, so the waste list reopens for it.
            mIDCategoriaRifiuto = -1;
            goNext(NextFragment.RIFIUTO);
        }
    }
}
