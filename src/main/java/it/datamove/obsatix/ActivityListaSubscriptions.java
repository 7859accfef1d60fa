/*
 * Screen for managing news subscriptions. onCreate hosts FragmentListaNewsSubscriptions in the
 * container, which shows the list itself. It also makes the bottom panel, painted in the news
 * color, an add button. Tapping the panel starts ActivityNewSubscription; the up arrow closes the
 * screen.
 */
package it.datamove.obsatix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class ActivityListaSubscriptions extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("Gestione sottoscrizioni");
        int color = getResources().getColor(R.color.actionbarColorNews);
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
        actionBar.setDisplayShowHomeEnabled(true);

        // Applica il layout
        setContentView(R.layout.activity_lista_subscriptions);

        findViewById(R.id.panelButton).setBackgroundColor(color);
        findViewById(R.id.panelButton).setOnClickListener(this);
        // The label must be a buttonPanel1 TextView inside the panel, since the lookup is scoped
        // to that view.
        TextView tPan = findViewById(R.id.panelButton).findViewById(R.id.buttonPanel1);
        tPan.setText("Aggiungi sottoscrizione");

        Fragment fragment = FragmentListaNewsSubscriptions.newInstance();
        // replace() puts this fragment in place of any fragment already in the container,
        // including one the manager restored on recreation.
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final ActionBar actionBar = getSupportActionBar();

        // Up navigation is handled only while DISPLAY_HOME_AS_UP is set, which onCreate enables.
        if (item.getItemId() == android.R.id.home && actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {

            this.onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // The id check means only the panel opens ActivityNewSubscription, even if more views are
        // registered with this listener.
        if (id == R.id.panelButton) {
            Intent intent = new Intent();
            intent.setClass(this, ActivityNewSubscription.class);
            startActivity(intent);
            return;
        }
    }
}
