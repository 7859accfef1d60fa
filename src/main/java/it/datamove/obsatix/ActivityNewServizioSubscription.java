/*
 * Shows the new service-subscription form and the picker lists it opens, all in one fragment
 * container. The form fragment, tagged "reg", is added only on first creation. changeCliente,
 * changeVia and changeServizio put a list over it on the back stack. onClienteChange and
 * onViaChange pop the whole stack and pass the chosen cliente id or via to the form. Each picker
 * gets the registration action-bar color.
 */
package it.datamove.obsatix;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.datamove.obsatix.realmobjects.Cliente;
import it.datamove.obsatix.realmobjects.Via;

public class ActivityNewServizioSubscription extends AppCompatActivity
        implements ClienteSelectListener, ViaSelectListener, NewServizioSubscriptionListener {

    private static final String TAG = "ActivityNewServizioSubscription";

    private int mBaseColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("Nuova sottoscrizione servizio");
        // Read once and passed to every picker, so the lists match this action bar.
        mBaseColor = getResources().getColor(R.color.actionbarColorRegistrazione);
        actionBar.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        actionBar.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_registrazione);

        // A recreated activity keeps the form fragment (and any picker over it) that the fragment
        // manager restored.
        if (savedInstanceState != null)
            return;
        FragmentNewServizioSubscription fragment = (FragmentNewServizioSubscription) FragmentNewServizioSubscription.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.fragment_container, fragment, "reg").commit();
    }

    @Override
    public void onClienteChange(Cliente cliente)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the form returns however
        // many pickers were opened. The form is then found by its "reg" tag.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentNewServizioSubscription fragment = ((FragmentNewServizioSubscription)fragmentManager.findFragmentByTag("reg"));
        fragment.updateCliente(cliente.getIDCliente());
    }

    @Override
    public void onViaChange(Via via)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentNewServizioSubscription fragment = ((FragmentNewServizioSubscription)fragmentManager.findFragmentByTag("reg"));
        fragment.updateVia(via);
    }

    @Override
    public void changeCliente()
    {
        // Unlike the other pickers, this replacement sets no transition.
        FragmentListaComuni fragment = (FragmentListaComuni) FragmentListaComuni.newInstance(mBaseColor);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void changeVia(int idCliente)
    {
        FragmentListaVie fragment = (FragmentListaVie) FragmentListaVie.newInstance(idCliente, mBaseColor);
        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void changeServizio(int idCliente, Via via)
    {
        // The via must not be null; the zona is passed only for a duplicate via, and null
        // otherwise.
        FragmentListaServizi fragment = (FragmentListaServizi) FragmentListaServizi.newInstance(idCliente, via.getIDVia(), (via.isDuplicate() ? via.getZona() : null), null, mBaseColor);
        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        ActionBar actionBar = getSupportActionBar();
        // Up acts as Back only when the home-as-up option is set; every other item returns false
        // without calling super.
        if(id == android.R.id.home && actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP)!= 0) {
            onBackPressed();
            return true;
        }

        return false;
    }
}
