package it.datamove.obsatix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import it.datamove.obsatix.realmobjects.Area;
import it.datamove.obsatix.realmobjects.Cliente;
import it.pelnorel.preferences.PreferencesManager;

/**
 * If the profile holds no valid client (municipality), the user is asked to choose one. After
 * that, the areas for that client are shown.
 */
public class ActivityIsoleEcologiche extends AppCompatActivity implements ClienteSelectListener, AreaSelectListener, View.OnClickListener {

    private static final String TAG = "ActivityIsoleEcologiche";

    private enum NextFragment {
        NONE, CLIENTE
    }
    /**
     * -1 means no client is chosen. Summary visibility and the fragment choice in goNext both
     * depend on it.
     */
    private int mIDCliente = -1;
    private int mBaseColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("EcoCentro");
        mBaseColor = getResources().getColor(R.color.actionbarColorIsoleEcologiche);
        actionBar.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        actionBar.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_isole_ecologiche);

        findViewById(R.id.summaryComune).setBackgroundColor(mBaseColor);
        // Ci vuole l'onclick per editare il nome del comune
        findViewById(R.id.buttonEditComune).setOnClickListener(this);

        // Legge il profilo e controlla se manca il cliente, quindi chiede il cliente all'utente
        if (!loadProfile()) {
            // There is no valid saved client, so the client list is shown.
            goNext(NextFragment.NONE);
        }
    }

    /**
     * Legge il profilo dell'utente e restituisce true se il cliente è presente.
     * L'activity mostra il summary con i dati del cliente, oppure mostra la lista dei clienti
     * @return true se il cliente salvato nel profilo esiste
     */
    public boolean loadProfile() {

        // Legge le preferenze dell'utente
        mIDCliente = PreferencesManager.readInt(this, getPackageName() + "_profile", "idcliente", -1);

        // Controlla la coerenza dei dati
        if (mIDCliente != -1 && DataManager.getInstance().readCliente(this, mIDCliente) == null) {
            // A saved id whose client no longer exists counts as no client, so the user is asked
            // again.
            mIDCliente = -1; // Impossibile trovare il cliente
        }


        // Se esiste l'id del cliente, simula la scelta di un cliente:
        // * imposta la textview del summary
        // * imposta mIDCliente e mostra le aree
        if (mIDCliente != -1) {
            Cliente cliente = DataManager.getInstance().readCliente(this, mIDCliente);
            onClienteChange(cliente);
            return true;
        }
        return false;
    }

    private void goNext(NextFragment lastFragment) {

        // Mostra il summary solo se il cliente è noto
        findViewById(R.id.summaryComune).setVisibility(mIDCliente != -1 ? View.VISIBLE : View.GONE);

        // Both enum values pass the second test, so the choice here depends only on mIDCliente.
        if (mIDCliente == -1 && (lastFragment == NextFragment.NONE || lastFragment == NextFragment.CLIENTE)) {

            FragmentListaComuni fragment = (FragmentListaComuni) FragmentListaComuni.newInstance(mBaseColor);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
            return;
        }

        // 2 - Isole ecologiche
        FragmentAree fragment = (FragmentAree) FragmentAree.newInstanceWithTipologia(mIDCliente, 2, mBaseColor);
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onClienteChange(Cliente item) {

        // Cosa fare quando l'utente sceglie un comune? salva l'id cliente ed entra in fragment delle aree
        String descCliente = "-";
        // With a null client, the previous mIDCliente is kept and "-" appears in the summary.
        if (item != null) {
            mIDCliente = item.getIDCliente();
            descCliente = item.getRagioneSociale();
        }

        // Mostra in nome del comune nel summary
        ((TextView)findViewById(R.id.comune)).setText(descCliente);

        goNext(NextFragment.NONE);
    }

    @Override
    public void onAreaChange(Area item) {
        Intent intent = new Intent();
        intent.setClass(this, ActivityArea.class);
        intent.putExtra("IDAREA", item.getIDAreaRaccolta());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final ActionBar actionBar = getSupportActionBar();

        if (item.getItemId() == android.R.id.home && actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {

            this.onBackPressed();
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View view) {

        // Pulsante edit
        if (view.getId() == R.id.buttonEditComune) {
            // Clearing the id hides the summary and brings back the client list. The saved profile
            // is not touched here.
            mIDCliente = -1;
            goNext(NextFragment.CLIENTE);
        }
    }
}
