/*
 * Shows the waste types of one disposal mode, read through DataManager, and opens a detail dialog
 * when a row is tapped. newInstance packs the mode id, a list selector and a colour into the
 * arguments, onCreate unpacks them, and onViewCreated reads the Conferimento and picks either its
 * admitted or its not-admitted list. That one list backs both the adapter and onItemClick, so a
 * tapped position indexes straight into it. The detail dialog fills an HTML asset template with
 * the item's fields and renders it in a WebView.
 */
package it.datamove.obsatix;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import it.datamove.obsatix.cells.CellRifiutoConferimento;
import it.datamove.obsatix.realmobjects.Conferimento;
import it.datamove.obsatix.realmobjects.RifiutoConferimento;
import it.pelnorel.assets.AssetsUtils;

import java.util.List;

public class FragmentListaRifiutiConferimento extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "FragmentListaRifiutiConf";

    private int mIDModalitaConferimento;

    /**
     * Picks which list is shown: 0 selects getRifiutiAmmessi, any other value selects
     * getRifiutiNonAmmessi.
     */
    private int mMode;
    private int mBaseColor;

    private ListView mList;
    private List<RifiutoConferimento> mRifiuti;
    private AdapterRifiuti mAdapter;

    /**
     * The three values travel in the arguments Bundle so they are still there when the framework
     * recreates the fragment; onCreate reads them back under the same keys.
     */
    static public Fragment newInstance(int idModalitaConferimento, int mode, int color) {
        Fragment s = new FragmentListaRifiutiConferimento();
        Bundle bundle = new Bundle();
        bundle.putInt("IDMODCONF", idModalitaConferimento);
        bundle.putInt("CONFMODE", mode);
        bundle.putInt("COLOR", color);
        s.setArguments(bundle);
        return s;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to -1 for the id and 0 for the mode, so a fragment built without
        // newInstance shows the admitted list.
        mIDModalitaConferimento = getArguments().getInt("IDMODCONF",-1);
        mMode = getArguments().getInt("CONFMODE",0);
        // Without a COLOR key getInt returns 0, which is then handed to every cell.
        mBaseColor = getArguments().getInt("COLOR");;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_rifiuti_conferimento, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mList = view.findViewById(R.id.list);

        Conferimento conferimento = DataManager.getInstance().readConferimento(getActivity(), mIDModalitaConferimento);
        if (mMode == 0) {
            mRifiuti = conferimento.getRifiutiAmmessi();
        } else {
            mRifiuti = conferimento.getRifiutiNonAmmessi();
        }

        mAdapter = new AdapterRifiuti(getActivity(), mRifiuti);
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        try {

            // The position matches the list index because the adapter was built on this same list.
            RifiutoConferimento r = mRifiuti.get(position);
            String html = AssetsUtils.loadAssetTextAsString(getActivity(), "dettaglio_rifiuto.html");
            // Each placeholder is replaced literally in the template; a null field makes replace
            // throw, the catch below swallows it, and no dialog appears.
            html = html.replace("%NOME%", r.getDescrizione());
            html = html.replace("%DESCRIZIONE%", r.getNote());
            html = html.replace("%IMG%", r.getUrlIcona());

            // Inflated with no parent so it can be handed to the dialog through setView.
            WebView wv = (WebView) getActivity().getLayoutInflater().inflate(R.layout.inc_webview, null);

            new AlertDialog.Builder(getActivity())
                    .setTitle("Informazioni")
                    .setView(wv)
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        // Empty handler: the button only closes the dialog.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();


            // The HTML is loaded after the dialog is shown; with a null base URL the page is
            // treated as about:blank.
            wv.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8",null);

        } catch (Exception e) {
            // Any failure, such as the asset not loading, is only logged and the tap has no
            // visible effect.
            e.printStackTrace();
        }
    }

    private class AdapterRifiuti extends ArrayAdapter<RifiutoConferimento> {
        private int mResource = R.layout.cell_rifiuto;
        private final Context mContext;

        public AdapterRifiuti(Context context, List<RifiutoConferimento> objects) {
            super(context, R.layout.cell_rifiuto, objects);
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a recycled row from this adapter, so it is reused and only refilled
            // by setItem; a new cell is built only when it is null.
            CellRifiutoConferimento cs = (CellRifiutoConferimento) convertView;
            if (cs == null) {
                cs = new CellRifiutoConferimento(mContext, null, mResource,mBaseColor);
            }
            cs.setItem(getItem(position));
            return cs;
        }
    }

}
