/*
 * Hosts a new-subscription form and the picker lists it opens, all in one container. The form
 * fragment is added once under the tag "reg" and never put on the back stack. Each change* request
 * replaces it with a picker (comuni, vie, servizi or categorie) and pushes that onto the back
 * stack. Each on*Change callback clears the whole back stack to bring the form back, finds it by
 * tag and hands it the choice. mBaseColor is read in onCreate and passed to every picker, so they
 * all share the action bar color.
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
import it.datamove.differenziatisdk.models.NewsCategory;
import it.datamove.differenziatisdk.models.Servizio;

public class ActivityNewSubscription extends AppCompatActivity implements
        ClienteSelectListener, ViaSelectListener, ServizioSelectListener, NewSubscriptionListener, CategoriaSelectListener {
    @SuppressWarnings("unused")
    private static final String TAG = "ActivityNewSubscription";

    /**
     * Set in onCreate from R.color.actionbarColorNews before any fragment is built, then passed to
     * each picker's newInstance.
     */
    private int mBaseColor;

    protected void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("Nuova sottoscrizione");
        mBaseColor = getResources().getColor(R.color.actionbarColorNews);
        actionBar.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_registrazione);

        // A recreated activity keeps the form (and any picker over it) that the fragment manager
        // restored.
        if (savedInstanceState != null)
            return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // "reg" is the only key the on*Change callbacks use to find the form. It is not added to
        // the back stack, so it is what remains once every picker entry is popped.
        ft.replace(R.id.fragment_container, FragmentNewSubscription.newInstance(), "reg");
        ft.commit();
    }

    @Override
    public void onClienteChange(Cliente cliente) {
        FragmentManager fm = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE removes every back-stack entry, not just the
        // top one, so the form returns however many pickers were stacked.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentNewSubscription registrazione = (FragmentNewSubscription) fm.findFragmentByTag("reg");
        // Only the numeric client id reaches the form, not the Cliente object.
        registrazione.updateCliente(cliente.getIDCliente());
    }

    @Override
    public void onViaChange(Via via) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentNewSubscription registrazione = (FragmentNewSubscription) fm.findFragmentByTag("reg");
        registrazione.updateVia(via);
    }

    @Override
    public void onServizioChange(Servizio servizio) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentNewSubscription registrazione = (FragmentNewSubscription) fm.findFragmentByTag("reg");
        registrazione.updateServizio(servizio);
    }

    @Override
    public void onCategoriaChange(NewsCategory cat) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentNewSubscription registrazione = (FragmentNewSubscription) fm.findFragmentByTag("reg");
        registrazione.updateCategoria(cat);
    }

    @Override
    public void changeCliente() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Unlike the other pickers this one has no fade transition. Without addToBackStack, Back
        // would leave the activity instead of returning to the form.
        ft.replace(R.id.fragment_container, FragmentListaComuni.newInstance(mBaseColor));
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void changeVia(int IDCliente) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.fragment_container, FragmentListaVie.newInstance(IDCliente, mBaseColor));
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void changeServizio(int IDCliente, Via via) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The zone is forwarded only for a street marked duplicate. A duplicate Via sends its
        // getZona() value, and any other Via sends null.
        String zona = via.isDuplicate()?via.getZona():null;
        ft.replace(R.id.fragment_container, FragmentListaServizi.newInstance(IDCliente, via.getIDVia(), zona, null, mBaseColor));
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void changeCategoria() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.fragment_container, FragmentListaCategorie.newInstance(mBaseColor));
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBar actionBar = getSupportActionBar();
        // Up is honoured only while home-as-up is enabled, and acts exactly like Back: it pops a
        // picker or closes the form. Any other item returns false and is reported as unhandled.
        if (item.getItemId() == android.R.id.home && actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            onBackPressed();
            return true;
        }
        return false;
    }
}
