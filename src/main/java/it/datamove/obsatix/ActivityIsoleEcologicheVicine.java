/*
 * Shows the collection areas near a position supplied by the caller by hosting a FragmentAree
 * built from that location. When the user picks an area, it opens ActivityArea with that area's
 * id. It reuses the street-container layout and hides that layout's two summary panels. The
 * position arrives as the "POSITION" parcelable extra and is also kept across recreation through
 * the saved instance state.
 */
package it.datamove.obsatix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import it.datamove.obsatix.realmobjects.Area;

public class ActivityIsoleEcologicheVicine extends AppCompatActivity implements AreaSelectListener {

    private static final String TAG = "ActivityIsoleEcologicheV";

    /**
     * Null if the caller left out the extra; it is passed to FragmentAree unchanged.
     */
    private Location mLocation;
    private int mBaseColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("Ecocentri vicini");
        mBaseColor = getResources().getColor(R.color.actionbarColorContenitoriStradali);
        actionBar.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        actionBar.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_contenitori_stradali);

        // Nasconde ciò che non serve del layout, ovvero l'ìtem precedente
        findViewById(R.id.summaryComune).setVisibility(View.GONE);
        findViewById(R.id.summaryRifiuto).setVisibility(View.GONE);

        loadArgs();
        // loadArgs must run first so the fragment receives the position, and goNext replaces
        // whatever fragment sits in the container on every onCreate.
        goNext();
    }

    private void loadArgs() {
        mLocation = getIntent().getParcelableExtra("POSITION");
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("POSITION", mLocation);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This callback runs after onCreate, so the fragment already built there used the intent's
        // value; the restored one is kept only in the field.
        mLocation = savedInstanceState.getParcelable("POSITION");
    }

    private void goNext() {

        // Mostra le aree vicine alla posizione ricevuta
        FragmentAree fragment = (FragmentAree) FragmentAree.newInstanceWithLocation(mLocation, 1, mBaseColor);
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.fragment_container, fragment).commit();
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
    public void onAreaChange(Area item) {
        Intent intent = new Intent();
        intent.setClass(this, ActivityArea.class);
        // ActivityArea receives the chosen area's id under the IDAREA key.
        intent.putExtra("IDAREA", item.getIDAreaRaccolta());
        startActivity(intent);
    }


}
