/*
 * Shows the details of a single container passed as a Serializable intent extra: a map with its
 * position and, where it has a photo file, a menu action that opens the photo. The map loads
 * asynchronously; getMapAsync leads to onMapReady, which calls updateMapLocation to place the
 * camera and a marker. A saved session is required, and without one the screen finishes. The photo
 * dialog, FragmentFoto, receives the session token and the container.
 */
package it.obsatix.areariservata.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import it.obsatix.areariservata.R;
import it.obsatix.areariservata.SessionManager;
import it.obsatix.areariservata.fragments.FragmentFoto;
import it.obsatix.areariservata.models.DettaglioUtenzaResponse;
import it.obsatix.areariservata.models.TokenResponse;

public class ActivityDettaglioContenitore extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Intent extra key for the DettaglioUtenzaResponse.Contenitore shown here.
     */
    public static final String ARG_CONTENITORE = "contenitore";

    private static final String TAG = ActivityDettaglioContenitore.class.getSimpleName();

    /**
     * Set only in onMapReady, which is requested only when the container has a position.
     */
    private GoogleMap mMap;

    private DettaglioUtenzaResponse.Contenitore mContenitore;
    private TokenResponse mTokenResponse;

    private int mBaseColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is set up before setContentView, with the up arrow always on and the
        // shared reserved-area colour.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(R.string.dettaglio_contenitore);
        mBaseColor = getResources().getColor(R.color.areaRiservataColor);
        actionBar.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        actionBar.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_dettaglio_contenitore);

        mContenitore = (DettaglioUtenzaResponse.Contenitore) getIntent().getExtras().getSerializable(ARG_CONTENITORE);
        // With no container, no detail or no position, the map is hidden and getMapAsync is never
        // called. updateMapLocation therefore only runs when those three objects exist.
        if (mContenitore == null || mContenitore.getDettaglio() == null || mContenitore.getDettaglio().getPosizione() == null) {
            findViewById(R.id.map).setVisibility(View.GONE);
        } else {
            // carica la mappa in modo asincrono
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }

        // mi serve il token se ho l'id del file foto per poterlo scaricare
        mTokenResponse = SessionManager.readSession(this);
        // The session is read after the map request has started. Without a token the screen
        // closes, since the photo dialog needs the token to fetch the file.
        if (mTokenResponse == null) {
            finish();
            return;
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_foto) {
            // The photo action is visible only when the container's detail has a non-zero idFile,
            // as set in onCreateOptionsMenu.
            showPhotoDialog(mTokenResponse, mContenitore);
            return true;
        }

        return false;
    }

    /**
     * Inflates the detail menu and shows the photo item only when the container, its detail and a
     * non-zero idFile all exist.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating the details menu
        getMenuInflater().inflate(R.menu.menu_dettaglio_contenitore, menu);
        // abilita o disabilita il menu foto
        menu.findItem(R.id.action_foto).setVisible(mContenitore != null && mContenitore.getDettaglio() != null && mContenitore.getDettaglio().getIdFile() != 0);
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        updateMapLocation();
    }

    private void updateMapLocation() {
        double lat = mContenitore.getDettaglio().getPosizione().getLatitude();
        double lng = mContenitore.getDettaglio().getPosizione().getLongitude();
        // An exact 0.0 in either coordinate counts as no location, and the map is hidden. For
        // example, lat 45.1 with lng 0.0 hides the map, while 45.1 with 9.2 centres on it.
        if (lat == 0.0 || lng == 0.0) {
            findViewById(R.id.map).setVisibility(View.GONE);
            return;
        }

        LatLng latLng = new LatLng(lat, lng);
        // Zoom 18 frames the point at street level before the single marker is added on it.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
        mMap.addMarker(new MarkerOptions().position(latLng));
    }

    private void showPhotoDialog(TokenResponse tokenResponse, DettaglioUtenzaResponse.Contenitore contenitore) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentFoto dialogFragment = (FragmentFoto) FragmentFoto.newInstance(tokenResponse, contenitore);
        dialogFragment.show(fm, "fragment_photo");
    }

}
