/*
 * Shows one collection area, picked by the IDAREA extra, as a list of detail rows beside a map.
 * onCreate reads the id, starts the map loading, binds the adapter to mDettagliArea and then fills
 * that list through retrieveArea. If the area cannot be read, the screen closes. When the map is
 * ready, the first container's coordinates place the camera and a marker. The id is saved and
 * restored under the same IDAREA key, so a recreated screen reloads the same area.
 */
package it.datamove.obsatix;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.realm.RealmList;

import it.datamove.obsatix.cells.CellDettaglioArea;
import it.datamove.obsatix.realmobjects.Area;
import it.datamove.obsatix.realmobjects.Contenitore;

import java.util.ArrayList;
import java.util.List;

public class ActivityArea extends AppCompatActivity implements OnMapReadyCallback {
    private static final String TAG = "ActivityArea";

    /**
     * Area id from the launching intent or from saved state; it is -1 when the extra is missing,
     * and retrieveArea passes that to DataManager unchanged.
     */
    private int mIDAreaRaccolta;
    private Area mArea;
    /**
     * The adapter holds this same list, so retrieveArea clears and refills it in place instead of
     * replacing it.
     */
    private List<DettaglioArea> mDettagliArea = new ArrayList<>();
    private ListView mList;

    private AdapterDettaglioArea mAdapter;
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("Dettaglio");
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColor)));
        actionBar.setDisplayShowHomeEnabled(true);

        // The id must be read before retrieveArea runs further down.
        loadArgs();

        setContentView(R.layout.activity_area);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady reads mArea, set by retrieveArea below; with no area the map is left empty.
        mapFragment.getMapAsync(this);

        mList = findViewById(R.id.list);
        mAdapter = new AdapterDettaglioArea(this, mDettagliArea);
        mList.setAdapter(mAdapter);

        retrieveArea();

        // Type 2 is labelled as an eco-centre; every other type, including 1, is labelled as a
        // container.
        if (mArea != null) {
            if (mArea.getIDTipologia() == 2)
                actionBar.setSubtitle("Dettaglio EcoCentro");
            else
                actionBar.setSubtitle("Dettaglio Contenitore");
        } else {
            // Area to display not found in database, exiting
            finish();
        }
    }

    private void loadArgs() {
        mIDAreaRaccolta = getIntent().getIntExtra("IDAREA", -1);
    }

    /**
     * Reads the area and rebuilds the rows in a fixed order: the main detail row first, then a
     * note row if the note is non-empty, then, for types other than 1, an hours row if any hours
     * exist and a waste row. Clearing first stops a second call, as from onRestoreInstanceState,
     * from doubling the rows. Any exception, including the one thrown when readArea yields null,
     * is printed and swallowed, so onCreate decides only from mArea.
     */
    private void retrieveArea() {
        try {
            mArea = DataManager.getInstance().readArea(this, mIDAreaRaccolta);

            mDettagliArea.clear();
            mDettagliArea.add(new DettaglioArea(mArea.getDescrizione(), mArea.getVia(), mArea.getCap(), mArea.getTelefono(), DettaglioArea.TipoDettaglio.Dettaglio));
            if (mArea.getNote() != null && !TextUtils.isEmpty(mArea.getNote()))
                mDettagliArea.add(new DettaglioArea(mArea.getNote(), DettaglioArea.TipoDettaglio.Note));

            if (mArea.getIDTipologia() != 1 && mArea.getOrari().size() > 0) {
                DettaglioArea dettaglioArea = new DettaglioArea(mArea.getOrari(), DettaglioArea.TipoDettaglio.Periodo);
                mDettagliArea.add(dettaglioArea);
            }

            if (mArea.getIDTipologia() != 1) {
                // Joins each container's waste category one per line; categories Carta and Vetro
                // give "Carta\nVetro\n", and trim drops the last newline.
                StringBuilder rifiuti = new StringBuilder();
                RealmList<Contenitore> contenitoris = mArea.getContenitori();
                for (Contenitore c : contenitoris) {
                    rifiuti.append(c.getCategoriaRifiuto());
                    rifiuti.append("\n");
                }

                StringBuilder rifiutiFinali = new StringBuilder(rifiuti.toString().trim());

                // No containers, or only blank categories, give an empty string and so no waste
                // row.
                if (rifiutiFinali.length() > 0)
                    mDettagliArea.add(new DettaglioArea(rifiutiFinali.toString(), DettaglioArea.TipoDettaglio.Rifiuti));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Same key as the intent extra, so restoring reads it back the way loadArgs does.
        outState.putInt("IDAREA", mIDAreaRaccolta);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mIDAreaRaccolta = savedInstanceState.getInt("IDAREA", -1);

        retrieveArea();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBar actionBar = getSupportActionBar();

        // Up acts as back only while the action bar shows the up arrow; anything else returns
        // false and is left unhandled.
        if (item.getItemId() == android.R.id.home && actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if (mArea != null)
            updateMapLocation();
    }

    /**
     * Centres the map on the area's first container at zoom 18 and opens its marker's info window.
     * A latitude or longitude of exactly 0 counts as no position and hides the map view. An area
     * with no containers leaves the map shown but unmoved.
     */
    private void updateMapLocation() {
        RealmList<Contenitore> contenitoris = mArea.getContenitori();
        if (contenitoris != null && contenitoris.size() > 0) {
            Contenitore contenitore = contenitoris.get(0);
            if (contenitore.getLatitudine() != 0 && contenitore.getLongitudine() != 0) {
                LatLng latLng = new LatLng(contenitore.getLatitudine(), contenitore.getLongitudine());
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18.0f));

                Marker marker = mMap.addMarker(new MarkerOptions().position(latLng)
                        .title(mArea.getDescrizione()));
                marker.showInfoWindow();
            } else findViewById(R.id.map).setVisibility(View.GONE);
        }
    }

    private class AdapterDettaglioArea extends ArrayAdapter<DettaglioArea> {
        private final Context mContext;
        private int mResource = R.layout.cell_dettaglioarea;

        public AdapterDettaglioArea(Context context, List<DettaglioArea> objects) {
            super(context, R.layout.cell_dettaglioarea, objects);
            mContext = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A recycled row is reused as it is, so every row in this list must be a
            // CellDettaglioArea; setItem overwrites what it showed before.
            CellDettaglioArea cellDettaglioArea = (CellDettaglioArea) convertView;

            if (cellDettaglioArea == null) {
                cellDettaglioArea = new CellDettaglioArea(mContext, null, mResource);
            }

            DettaglioArea dettaglioArea = getItem(position);

            cellDettaglioArea.setItem(dettaglioArea);

            return cellDettaglioArea;
        }
    }
}
