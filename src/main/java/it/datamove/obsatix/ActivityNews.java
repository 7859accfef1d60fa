/*
 * Shows news for one client (comune), picking that client from a saved profile or from a list.
 * onCreate reads the stored client id; if it still resolves to a Cliente, onClienteChange fills
 * the summary bar and opens the news list. Otherwise the comuni picker is shown, and its selection
 * comes back through the same onClienteChange. mIDCliente is the shared state: -1 means no client,
 * and goNext reads it to decide between the list and the picker and whether the summary bar is
 * visible.
 */
package it.datamove.obsatix;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.datamove.obsatix.realmobjects.Cliente;
import it.pelnorel.preferences.PreferencesManager;

public class ActivityNews extends AppCompatActivity implements View.OnClickListener, ClienteSelectListener {
    private int mBaseColor;
    /**
     * -1 is the "no client" sentinel tested throughout.
     */
    private int mIDCliente = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("News");
        mBaseColor = getResources().getColor(R.color.actionbarColorNews);
        actionBar.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_news);

        findViewById(R.id.summaryComune).setBackgroundColor(mBaseColor);
        findViewById(R.id.buttonEditComune).setOnClickListener(this);

        if (!loadProfile()) {
            goNext(NextFragment.NONE);
        }
    }

    public boolean loadProfile() {
        // The profile lives in a preferences store named after the package plus "_profile", under
        // key "idcliente", and defaults to -1 when absent.
        mIDCliente = PreferencesManager.readInt(this, getPackageName() + "_profile", "idcliente", -1);
        if (mIDCliente != -1) {
            Cliente c = DataManager.getInstance().readCliente(this, mIDCliente);
            // A stored id whose client can no longer be read is treated as no profile at all.
            if (c==null) {
                mIDCliente = -1;
            }
        }
        if (mIDCliente != -1) {
            // Routing through onClienteChange sets the label and opens the list in one place.
            // Returning true tells onCreate not to open the picker.
            onClienteChange(DataManager.getInstance().readCliente(this, mIDCliente));
            return true;
        }
        return false;
    }

    private void goNext(NextFragment next) {
        findViewById(R.id.summaryComune).setVisibility(mIDCliente != -1 ? View.VISIBLE : View.GONE);
        // With only NONE and CLIENTE defined, this opens the news list exactly when a client is
        // set, and the comuni picker otherwise. Neither transaction is added to the back stack, so
        // Back leaves the activity.
        if (mIDCliente != -1 || (next != NextFragment.NONE && next != NextFragment.CLIENTE)) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.replace(R.id.fragment_container, FragmentListaNews.newInstance(mIDCliente, mBaseColor));
            ft.commit();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container, FragmentListaComuni.newInstance(mBaseColor));
            ft.commit();
        }
    }

    @Override
    public void onClienteChange(Cliente cliente) {
        // A null client keeps "-" as the label and leaves mIDCliente unchanged. If that is -1,
        // goNext shows the picker again.
        String comune = "-";
        if (cliente != null) {
            mIDCliente = cliente.getIDCliente();
            comune = cliente.getRagioneSociale();
        }
        TextView t = findViewById(R.id.comune);
        t.setText(comune);
        goNext(NextFragment.NONE);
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
    public void onClick(View view) {
        if (view.getId() == R.id.buttonEditComune) {
            // The id is cleared first so goNext hides the summary and shows the picker. The saved
            // preference is not touched here.
            mIDCliente = -1;
            goNext(NextFragment.CLIENTE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; returning true still reports the menu as created.
        return true;
    }

    private enum NextFragment {
        NONE, CLIENTE
    }
}
