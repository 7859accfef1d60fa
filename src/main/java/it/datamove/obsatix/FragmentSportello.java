/*
 * Shows one service desk's address, opening hours and map position for the client id the fragment
 * was created with. newInstance puts the id and a colour into the arguments. onCreate reads them,
 * parses a bundled JSON asset into desk records and keeps the first record whose idCliente
 * matches. onViewCreated fills the text views from that record, or shows a notice and hides the
 * detail views, and then asks for the map. When the map is ready, its callback places the marker.
 */
package it.datamove.obsatix;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.pelnorel.assets.AssetsUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentSportello extends Fragment implements OnMapReadyCallback {

    private static final String TAG = "FragmentSportello";
    /**
     * Set in onMapReady and read only by updateMapLocation, which runs right after it is set.
     */
    private GoogleMap mMap;
    private int mIDCliente;
    private int mBaseColor;
    /**
     * Null when no desk in the asset matches mIDCliente; the view setup and the map code both
     * branch on this.
     */
    private Sportello mSportello;

    /**
     * Crea una nuova instanza del fragment
     *
     * @return una nuova istanza di <code>FragmentSportello</code>
     */
    public static Fragment newInstance(int idCliente, int baseColor) {
        Log.d(TAG, "idCliente: " + idCliente);
        FragmentSportello f = new FragmentSportello();

        // The values travel in the arguments Bundle, which the framework keeps when it recreates
        // the fragment, so onCreate reads them from there.
        Bundle args = new Bundle();
        args.putInt("IDC", idCliente);
        args.putInt("COLOR", baseColor);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id falls back to -1, which can only match a record whose idCliente is -1.
        mIDCliente = getArguments().getInt("IDC", -1);
        mBaseColor = getArguments().getInt("COLOR");

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // Sportello objects rather than generic maps.
        Type sportelliType = new TypeToken<List<Sportello>>() {
        }.getType();

        Calendar.getInstance().get(Calendar.YEAR);

        String json = AssetsUtils.loadAssetTextAsString(getActivity(), "sportelli2021.json");

        Gson gson = new Gson();
        ArrayList<Sportello> sportelliArray = gson.fromJson(json, sportelliType);
        // Linear scan: if several records share the same id, the first one in the file wins.
        for (Sportello s : sportelliArray) {
            if (s.idCliente == mIDCliente) {
                mSportello = s;
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sportello, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The address is shown as sede with comune on the next line; each opening-hours string
        // becomes its own line, leaving a trailing newline.
        if (mSportello != null) {
            ((TextView) getView().findViewById(R.id.sede)).setText(mSportello != null ? mSportello.sede + "\n" + mSportello.comune : "-");
            StringBuilder orari = new StringBuilder("");
            for (String orario : mSportello.orari) {
                orari.append(orario);
                orari.append("\n");
            }
            ((TextView) getView().findViewById(R.id.orario)).setText(orari.toString());

        } else {
            ((TextView) getView().findViewById(R.id.informazioni)).setText("Nel vostro Comune non è presente lo sportello Soraris, vi preghiamo di contattare direttamente l’ufficio Ecologia/ ufficio Tributi della vostra Amministrazione per informazioni e indicazioni.");
            // With no desk, the detail container and its label are hidden so only the notice
            // remains.
            getView().findViewById(R.id.container).setVisibility(View.GONE);
            getView().findViewById(R.id.label1).setVisibility(View.GONE);
        }

        // The map is requested in both branches; updateMapLocation hides it again when there is
        // nothing to show.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        updateMapLocation();
    }

    private void updateMapLocation() {
        // This runs from the asynchronous map callback, so the view may already be gone; in that
        // case nothing is touched.
        View view = getView();
        if (view == null) {
            return;
        }
        if (mSportello == null) {
            view.findViewById(R.id.map).setVisibility(View.GONE);
            return;
        }

        // A zero in either coordinate counts as no position and the map is hidden; for example,
        // lat 45.1 with lon 0 hides it.
        if (mSportello.lat == 0 || mSportello.lon == 0) {
            getView().findViewById(R.id.map).setVisibility(View.GONE);
        } else {
            LatLng loc = new LatLng(mSportello.lat, mSportello.lon);

            // Zoom 18 gives a close, street-level view centred on the desk.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 18f));
            Marker marker = mMap.addMarker(new MarkerOptions().position(loc).title(mSportello.comune));
            // The info window opens at once, so the comune title is visible without a tap.
            marker.showInfoWindow();
        }
    }

    private class Sportelli extends ArrayList<Sportello> {

    }

    /**
     * Gson fills these fields by name from the JSON objects; orari holds ready-made display lines.
     */
    private class Sportello {
        int idCliente;
        String comune;
        String sede;
        ArrayList<String> orari;
        Double lat;
        Double lon;
    }
}
