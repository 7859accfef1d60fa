/*
 * Shows the calendar-service description for one cliente, taken from the bundled "servizi.json"
 * asset. onCreate reads the cliente id from the arguments, parses the asset with Gson and keeps
 * the description of the first entry with that id. If no entry matches, the activity, cast to
 * ServizioCalendarioDismissListener, is told to dismiss the fragment straight away. Otherwise the
 * view shows the text, and the Continue button sends the same dismiss call.
 */
package it.datamove.obsatix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.pelnorel.assets.AssetsUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FragmentServiziCalendario extends Fragment implements View.OnClickListener {

    private int mIDCliente;
    private int mBaseColor;
    /**
     * Starts empty, so the text view shows nothing when no matching entry is found.
     */
    private String mDescrizioneCalendarioComune = "";

    private ArrayList<DescrizioneCalendarioComune> mDescrizioneCalendario;

    public static Fragment newInstance(int idCliente, int color) {
        Fragment f = new FragmentServiziCalendario();
        Bundle b = new Bundle();
        b.putInt("IDC", idCliente);
        b.putInt("COLOR", color);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument reads as -1.
        mIDCliente = getArguments().getInt("IDC", -1);
        mBaseColor = getArguments().getInt("COLOR");
        setHasOptionsMenu(true);

        // The TypeToken keeps the generic list type at run time, so Gson builds
        // DescrizioneCalendarioComune objects instead of untyped maps.
        Type listType = new TypeToken<ArrayList<DescrizioneCalendarioComune>>(){}.getType();

        mDescrizioneCalendario = new Gson().fromJson(AssetsUtils.loadAssetTextAsString(getContext(), "servizi.json"), listType);

        boolean exists = false;

        // The first entry with a matching idCliente wins, and any later duplicates are ignored.
        for (DescrizioneCalendarioComune descrizioneComune: mDescrizioneCalendario) {
            if (descrizioneComune.idCliente == mIDCliente) {
                mDescrizioneCalendarioComune = descrizioneComune.descrizione;
                exists = true;
                break;
            }
        }

        // The dismiss request is made during onCreate, before any view exists.
        if (!exists) {
            ((ServizioCalendarioDismissListener)getActivity()).onServizioCalendarioDismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_servizi_calendario, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView)view.findViewById(R.id.descrizione)).setText(mDescrizioneCalendarioComune);

        view.findViewById(R.id.buttonContinue).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonContinue:
                ((ServizioCalendarioDismissListener)getActivity()).onServizioCalendarioDismiss();
                break;
        }
    }

    /**
     * Each JSON entry maps onto these fields by name, so the asset's keys must match them.
     */
    private class DescrizioneCalendarioComune {
        int idCliente;
        String comune;
        String descrizione;
    }
}
