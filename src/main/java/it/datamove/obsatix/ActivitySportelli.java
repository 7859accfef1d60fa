/*
 * Shows service desks for one comune. The comune id comes from the stored profile and is kept only
 * if local data still has that comune. With a valid id, the summary bar shows the comune's name
 * and FragmentSportello is shown; otherwise the comune list is shown, and a choice there comes
 * back through onClienteChange. The edit button clears the id and reopens the list.
 */
package it.datamove.obsatix;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import it.datamove.obsatix.realmobjects.Cliente;
import it.pelnorel.preferences.PreferencesManager;

public class ActivitySportelli extends AppCompatActivity implements ClienteSelectListener, View.OnClickListener {

    private static final String TAG = "ActivitySportelli";

    private int mBaseColor;
    private int mIDCliente = -1;

    private enum NextFragment {
        NONE,
        CLIENTE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setSubtitle("Sportelli");
        mBaseColor = getResources().getColor(R.color.actionbarColorPrenotazione);
        ab.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        ab.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_sportelli);

        findViewById(R.id.summaryComune).setBackgroundColor(mBaseColor);
        findViewById(R.id.buttonEditComune).setOnClickListener(this);

        // When loadProfile succeeds, onClienteChange has already called goNext, so it is not
        // called a second time.
        if (!loadProfile())
            goNext(NextFragment.NONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonEditComune:
                mIDCliente = -1;
                goNext(NextFragment.CLIENTE);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBar actionBar = getSupportActionBar();

        if ((item.getItemId() == android.R.id.home) && actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            onBackPressed();
            return true;
        }

        return false;
    }

    public boolean loadProfile() {
        mIDCliente = PreferencesManager.readInt(this, getPackageName() + "_profile", "idcliente", -1);

        // A stored id whose comune is missing from local data is treated as no profile.
        if (mIDCliente != -1)
            if (DataManager.getInstance().readCliente(this, mIDCliente) == null)
                mIDCliente = -1;

        if (mIDCliente != -1) {
            onClienteChange(DataManager.getInstance().readCliente(this, mIDCliente));
            return true;
        } else
            return false;
    }

    @Override
    public void onClienteChange(Cliente cliente) {
        String name = "-";

        // A null comune shows "-" and leaves the current id as it was.
        if (cliente != null) {
            mIDCliente = cliente.getIDCliente();
            name = cliente.getRagioneSociale();
        }

        ((TextView) findViewById(R.id.comune)).setText(name);
        goNext(NextFragment.NONE);
    }

    private void goNext(NextFragment next) {
        // The summary bar is visible only while a comune is set. With id -1 the list is shown for
        // both NONE and CLIENTE, so next matters only with a set id, where the desk fragment is
        // always shown.
        findViewById(R.id.summaryComune).setVisibility((mIDCliente != -1 ? View.VISIBLE : View.GONE));

        if ((mIDCliente == -1) && (next == NextFragment.NONE || next == NextFragment.CLIENTE))
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, FragmentListaComuni.newInstance(mBaseColor)).commit();
        else
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, FragmentSportello.newInstance(mIDCliente, mBaseColor)).commit();
    }
}
