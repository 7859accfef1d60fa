/*
 * Edits the user profile through a form plus two pickers sharing one container.
 * FragmentRegistrazione sits under the tag "reg" off the back stack. changeCliente and changeVia
 * hide the keyboard and push the comuni or vie picker onto the back stack. A pick clears the whole
 * back stack and is passed to the form found by its tag. Choosing a client also resets the street,
 * because the street list is opened for a specific client id.
 */
package it.datamove.obsatix;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.datamove.obsatix.realmobjects.Cliente;
import it.datamove.obsatix.realmobjects.Via;

public class ActivityRegistrazione extends AppCompatActivity implements ClienteSelectListener, ViaSelectListener, RegistrazioneListener {
    @SuppressWarnings("unused")
    private static final String TAG = "ActivityRegistrazione";

    /**
     * Read in onCreate and passed to both pickers so they match the action bar color.
     */
    private int mBaseColor;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("Profilo utente");
        mBaseColor = getResources().getColor(R.color.actionbarColorRegistrazione);
        actionBar.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_registrazione);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // "reg" is the key the selection callbacks use to find this form after popping the
        // pickers.
        ft.replace(R.id.fragment_container, FragmentRegistrazione.newInstance(), "reg");
        ft.commit();
    }

    /**
     * Called before a picker replaces the form, so a keyboard opened by a form field does not stay
     * over the list.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClienteChange(Cliente cliente) {
        FragmentManager fm = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE removes every back-stack entry, returning to
        // the form.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentRegistrazione registrazione = (FragmentRegistrazione) fm.findFragmentByTag("reg");
        // A null client becomes -1. The street is then cleared, since it was chosen from the
        // previous client's list.
        registrazione.updateCliente(cliente != null ? cliente.getIDCliente() : -1);
        registrazione.updateVia(null);
    }

    @Override
    public void onViaChange(Via via) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentRegistrazione registrazione = (FragmentRegistrazione) fm.findFragmentByTag("reg");
        registrazione.updateVia(via);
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
    public void changeCliente() {
        hideKeyboard();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, FragmentListaComuni.newInstance(mBaseColor));
        // Without the back-stack entry, Back would close the activity instead of returning to the
        // form.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void changeVia(int IDCliente) {
        hideKeyboard();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The street list is opened for the given client id.
        ft.replace(R.id.fragment_container, FragmentListaVie.newInstance(IDCliente, mBaseColor));
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void save() {
    }
}
