/*
 * Fetches the services available for a client, a street and an optional day through
 * ServiceInterface.servizi and lists them, passing the tapped one to the host activity.
 * newInstance encodes the arguments, onCreate decodes them and loads the Via from DataManager, and
 * onViewCreated shows a progress bar and starts the request. The callback later hides the bar and
 * either fills mItems and the adapter or writes a message instead. mItems is set only once a
 * non-empty result arrives, and onItemClick reads from it, so taps rely on the request having
 * succeeded.
 */
package it.datamove.obsatix;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.datamove.obsatix.cells.CellServizio;
import it.datamove.obsatix.realmobjects.Via;
import it.datamove.differenziatisdk.ServiceInterface;
import it.datamove.differenziatisdk.models.Servizio;
import it.datamove.differenziatisdk.network.RunnableResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentListaServizi extends Fragment implements AdapterView.OnItemClickListener {

    private int mIdCliente;
    /**
     * Loaded only when an IDVIA argument other than -1 was given; its id and, for duplicate
     * streets, its zone go into the request.
     */
    private Via mVia;
    private int mBaseColor;
    private ListView mList;
    private List<Servizio> mItems;
    private AdapterServizi mAdapter;
    private TextView mMessage;
    private Date mGiorno;

    static public Fragment newInstance(int idCliente, int idVia, String descrizioneVia, Date giorno, int color) {
        Fragment s = new FragmentListaServizi();
        Bundle bundle = new Bundle();
        bundle.putInt("IDC", idCliente);
        bundle.putInt("IDVIA", idVia);
        bundle.putString("DESCRIZIONE_VIA", descrizioneVia);
        bundle.putInt("COLOR", color);
        // A Date cannot go into a Bundle directly, so it is stored as epoch milliseconds with -1
        // meaning no day; onCreate turns -1 back into null.
        bundle.putLong("giorno", giorno != null ? giorno.getTime() : -1);
        s.setArguments(bundle);
        return s;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIdCliente = getArguments().getInt("IDC",-1);
        int idVia = getArguments().getInt("IDVIA",-1);
        String descrizioneVia = getArguments().getString("DESCRIZIONE_VIA", null);
        if (idVia != -1) {
            // The description is passed to DataManager.readVia together with the id.
            mVia = DataManager.getInstance().readVia(getContext(),idVia,descrizioneVia);
        }
        mBaseColor = getArguments().getInt("COLOR");
        long longGiorno = getArguments().getLong("giorno",-1);
        mGiorno = longGiorno != -1 ? new Date(longGiorno) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_aree, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = view.findViewById(R.id.title);
        title.setText(R.string.seleziona_servizio);

        mList = view.findViewById(R.id.list);
        mMessage = view.findViewById(R.id.message);


        // The bar may be absent from the layout, hence the null checks before showing it.
        if (getView() != null && getView().findViewById(R.id.progressBar2) != null)
            getView().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);

        // The zone is sent only when the street is marked duplicate, otherwise null; mGiorno is
        // passed as is, null when no day was given.
        ServiceInterface.servizi(getActivity(), AppConsts.IDENTE, mIdCliente,mVia.getIDVia(),  mVia.isDuplicate() ?  mVia.getZona() : null, mGiorno, new RunnableResponse<ArrayList<Servizio>>() {
            @Override
            public void success(ArrayList<Servizio> servizios) {
                super.success(servizios);
                // The response can arrive after the fragment has left its activity; in that case
                // nothing is touched.
                if (getActivity() == null) return;

                if (getView() != null && getView().findViewById(R.id.progressBar2) != null)
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);

                // An empty result leaves the list without an adapter and shows the no-service text
                // instead.
                if (servizios.size() == 0) {
                    mMessage.setText(R.string.nessun_servizio_disponibile);
                } else {
                    mItems = servizios;
                    mAdapter = new AdapterServizi(getActivity(), mItems);
                    mList.setAdapter(mAdapter);
                }

            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                super.failure(errorCode, errorMessage);
                if (getView() != null && getView().findViewById(R.id.progressBar2) != null)
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
                // The error text from the SDK is shown unchanged in the message view.
                mMessage.setText(errorMessage);
            }
        });


        mList.setOnItemClickListener(this);
    }

    /**
     * The host activity must implement ServizioSelectListener, since it is cast directly.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        ((ServizioSelectListener) getActivity()).onServizioChange(mItems.get(position));
    }

    private class AdapterServizi<T> extends ArrayAdapter<Servizio> {
        private int mResource = R.layout.cell_rifiuto;
        private final Context mContext;

        public AdapterServizi(Context context, List<Servizio> objects) {
            super(context, R.layout.cell_rifiuto, objects);
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused if one is given; otherwise a new one is built with the
            // shared colour.
            CellServizio cs = (CellServizio) convertView;
            if (cs == null) {
                cs = new CellServizio(mContext, null, mResource, mBaseColor);
            }
            cs.setItem(getItem(position));
            return cs;
        }
    }
}
