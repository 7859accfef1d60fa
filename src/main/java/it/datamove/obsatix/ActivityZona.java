/*
 * Finds the device position after asking for location permissions, then reverse-geocodes it
 * through the remote service. It matches the city to a comune and the street to a street in local
 * data, and shows the address in a summary bar. Once the first lookup ends, with or without a
 * result, the sections fragment is shown; picking a section opens another screen with the position
 * or the comune and street ids. GPS updates keep the match current; they stop in onStop and resume
 * in onStart once startLocation has run.
 */
package it.datamove.obsatix;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import it.datamove.obsatix.realmobjects.Cliente;
import it.datamove.obsatix.realmobjects.Via;
import it.datamove.differenziatisdk.ServiceInterface;
import it.datamove.differenziatisdk.models.ReverseGeocode;
import it.datamove.differenziatisdk.network.RunnableResponse;

public class ActivityZona extends AppCompatActivity implements SezioneZonaSelectListener, View.OnClickListener {

    private static final String TAG = "ActivityZona";

    /**
     * Both ids stay -1 until a geocode result matches local data, and they are passed on as they
     * are, -1 included.
     */
    private int mIDCliente = -1;
    private int mIDVia = -1;
    private int mBaseColor;
    private Location mLastKnownLocation;
    private LocationManager mLocationManager;

    private AlertDialog mProgressDialog;
    private String mAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setSubtitle("La raccolta vicino a te");
        mBaseColor = getResources().getColor(R.color.actionbarColorZona);
        ab.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        ab.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_zona);

        findViewById(R.id.summaryLocation).setBackgroundColor(mBaseColor);
        updateViews();

        // The library emits a single true only when both permissions are granted; the sections are
        // shown only from parseLocation, so after a refusal just the dialog appears.
        new RxPermissions(this)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted)
                            startLocation();
                        else
                            showAlertDialog(getString(R.string.attenzione), getString(R.string.permesso_gps_mancante), null);
                    }
                });
    }

    private void startLocation() {
        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // The cached fix may be null; parseLocation then shows the sections straight away, with
        // the summary still reading "Posizione non rilevata".
        mLastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        parseLocation(true);
        // Updates come at most every 5000 ms and only after a move of 50 metres, and each one
        // calls parseLocation(false).
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 50, mLocationListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Back from a section: the updates removed in onStop start again.
        if (mLocationManager != null)
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 50, mLocationListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mLocationManager != null)
            mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * waitForFirst is true only for the first fix from startLocation: it shows the blocking
     * dialog, and every path then ends in goNext. Later fixes pass false and show no dialog; with
     * a null location they do nothing at all.
     */
    private void parseLocation(boolean waitForFirst) {
        if (waitForFirst)
            showProgressDialog(R.layout.alert_progress, "Ricerca della posizione in corso...");

        if (mLastKnownLocation == null) {
            if (waitForFirst) {
                dismissProgressDialog();
                goNext();
            }
        } else {
            ServiceInterface.reverseGeocode(this, AppConsts.IDENTE, mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude(), new RunnableResponse<ReverseGeocode>() {
                @Override
                public void success(ReverseGeocode result) {
                    super.success(result);

                    if (result != null && !result.empty()) {
                        mAddress = result.City + "\n" + result.Street;
                        // The comune is found by the geocoded city name; if none matches, the ids
                        // keep their earlier values while the address text still changes.
                        Cliente c = DataManager.getInstance().searchCliente(ActivityZona.this, result.City);

                        if (c != null) {
                            // A street of another comune does not belong to this one.
                            if (mIDCliente != c.getIDCliente())
                                mIDVia = -1;
                            mIDCliente = c.getIDCliente();
                            Via v = DataManager.getInstance().searchVia(ActivityZona.this, mIDCliente, result.Street);

                            if (v != null) {
                                // Same street as before: the dialog closes and nothing else
                                // happens, so repeated fixes on one street neither redraw the
                                // summary nor rebuild the sections. Example: with ids 5 and 12, a
                                // fix on street 12 of comune 5 returns here; a fix in comune 7
                                // first resets the street to -1 and then sets it to the new match.
                                if (mIDVia == v.getIDVia()) {
                                    dismissProgressDialog();
                                    return;
                                } else
                                    mIDVia = v.getIDVia();
                            }
                        }
                    }

                    // Reached with no usable result, no match, or a new match: the summary is
                    // redrawn and the sections fragment replaced.
                    dismissProgressDialog();
                    updateViews();
                    goNext();
                }

                @Override
                public void failure(int httpCode, String httpMessage) {
                    super.failure(httpCode, httpMessage);

                    // A failed lookup keeps the earlier ids and still shows the sections.
                    dismissProgressDialog();
                    goNext();
                }
            });
        }
    }

    /**
     * Geocode and location callbacks can arrive after state is saved; the sections hold no state
     * to lose, so they are shown all the same. Any other error is only logged.
     */
    private void goNext() {
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, FragmentSezioniZona.newInstance(mBaseColor)).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is a single instance held in a field, so removeUpdates in onStop cancels
     * exactly what was requested.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            mLastKnownLocation = location;
            Log.i(TAG, "lastKnownLocation: " + mLastKnownLocation.toString());
            parseLocation(false);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBar actionBar = this.getSupportActionBar();

        if ((item.getItemId() == android.R.id.home) && actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            onBackPressed();
            return true;
        }

        return false;
    }

    /**
     * The summary bar is always made visible; the text falls back when no address has been
     * geocoded.
     */
    private void updateViews() {
        findViewById(R.id.summaryLocation).setVisibility(View.VISIBLE);
        TextView location = findViewById(R.id.location);
        location.setText(mAddress == null ? "Posizione non rilevata" : mAddress);
    }

    private void showProgressDialog(int id, String message) {
        // Any earlier dialog is closed first, so only one is tracked. It cannot be cancelled, so
        // it stays until the lookup answers or there turns out to be no fix.
        dismissProgressDialog();
        View v = getLayoutInflater().inflate(id, null);
        ((TextView) v.findViewById(R.id.message)).setText(message);
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setView(v);
        ab.setCancelable(false);
        mProgressDialog = ab.create();
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showAlertDialog(String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok", listener)
                .create()
                .show();
    }

    @Override
    public void onSezioneZonaChange(SezioneZona sezioneZona) {
        switch (sezioneZona.type) {
            // Nearby containers and drop-off points need a fix, which is passed as a Location
            // extra under "POSITION".
            case contenitori:
                if (mLastKnownLocation == null)
                    showNoGpsDialog();
                else {
                    Intent i = new Intent();
                    i.setClass(this, ActivityContenitoriStradaliVicini.class);
                    i.putExtra("POSITION", mLastKnownLocation);
                    startActivity(i);
                }
                break;
            case isole:
                if (mLastKnownLocation == null)
                    showNoGpsDialog();
                else {
                    Intent i = new Intent();
                    i.setClass(this, ActivityIsoleEcologicheVicine.class);
                    i.putExtra("POSITION", mLastKnownLocation);
                    startActivity(i);
                }
                break;
            case segnalazioni:
                // This declaration stays in scope for the calendario case, which reuses i, so
                // moving that case above this one would not compile.
                Intent i = new Intent();
                i.setClass(this, ActivitySegnalazione.class);
                // The ids go through even when -1; ActivitySegnalazione reads the same keys with
                // -1 as default and skips the street lookup for -1.
                i.putExtra("IDC", mIDCliente);
                i.putExtra("IDVIA", mIDVia);
                startActivity(i);
                break;
            case calendario:
                i = new Intent();
                i.setClass(this, ActivityCalendario.class);
                i.putExtra("IDC", mIDCliente);
                i.putExtra("IDVIA", mIDVia);
                startActivity(i);
                break;
        }
    }

    private void showNoGpsDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Attenzione")
                .setMessage("Nessuna posizione GPS disponibile")
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }

    @Override
    public void onClick(View v) {

    }
}
