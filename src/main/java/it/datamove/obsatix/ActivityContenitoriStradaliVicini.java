/*
 * Lists collection areas near a position handed over in the launch intent under "POSITION". It
 * reuses the street-bin layout with both summary bars hidden. onCreate reads the position and then
 * places a single FragmentAree built from it. Choosing an area opens ActivityArea, and the
 * position is kept in the saved instance state.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import it.datamove.obsatix.realmobjects.Area;

public class ActivityContenitoriStradaliVicini extends AppCompatActivity implements
        AreaSelectListener {
    private static final String TAG = "ActivityContenitoriStradaliV";
    private int mBaseColor;
    /**
     * The position comes from the intent's "POSITION" extra and is null if that extra is absent;
     * it is passed to FragmentAree unchanged.
     */
    private Location mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("Contenitori stradali vicini");
        mBaseColor = getResources().getColor(R.color.actionbarColorContenitoriStradali);
        actionBar.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_contenitori_stradali);
        findViewById(R.id.summaryComune).setVisibility(View.GONE);
        findViewById(R.id.summaryRifiuto).setVisibility(View.GONE);
        // Must run before goNext, because the fragment is built from mLocation.
        loadArgs();
        goNext();
    }

    private void loadArgs() {
        mLocation = getIntent().getParcelableExtra("POSITION");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the same key as the intent extra, so loadArgs and the restore path read one
        // name.
        savedInstanceState.putParcelable("POSITION", mLocation);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Android calls this after onCreate, so the fragment has already been built from the
        // intent's value by the time this runs.
        mLocation = savedInstanceState.getParcelable("POSITION");
    }

    private void goNext() {
        Fragment f = FragmentAree.newInstanceWithLocation(mLocation, 2, mBaseColor);
        // replace keeps only one fragment in the container, even when the activity is recreated
        // and calls goNext again.
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, f).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBar actionBar = getSupportActionBar();
        // Up acts like Back only while the home-as-up option is set.
        if ((android.R.id.home == item.getItemId()) && (actionBar != null)) {
            if ((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
                onBackPressed();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAreaChange(Area area) {
        Intent i = new Intent();
        i.setClass(this, ActivityArea.class);
        // ActivityArea receives only the area id, under the key "IDAREA".
        i.putExtra("IDAREA", area.getIDAreaRaccolta());
        startActivity(i);
    }

}
