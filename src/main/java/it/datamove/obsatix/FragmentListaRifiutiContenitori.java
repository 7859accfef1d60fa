/*
 * Lists the container waste types of one client and hands the tapped one to the host activity.
 * newInstance stores the client id and a colour in the arguments, onCreate reads them, and
 * onViewCreated loads the list from DataManager and binds it to the adapter. The host activity
 * must implement RifiutoContenitoreSelectListener, because onItemClick casts it directly.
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

import it.datamove.obsatix.cells.CellRifiutoContenitore;
import it.datamove.obsatix.realmobjects.RifiutoContenitore;

import java.util.List;

public class FragmentListaRifiutiContenitori extends Fragment implements AdapterView.OnItemClickListener {


    /**
     * Defaults to -1 when the argument is missing, and is passed unchanged to
     * readAllRifiutiContenitori.
     */
    private int mIDCliente;

    private ListView mList;
    private AdapterRifiuti mAdapter;
    private List<RifiutoContenitore> mRifiuti;
    /**
     * Read from COLOR, 0 if absent, and given to every cell the adapter builds.
     */
    private int mBaseColor;

    static public Fragment newInstance(int idCliente, int color) {
        Fragment s = new FragmentListaRifiutiContenitori();
        Bundle bundle = new Bundle();
        bundle.putInt("IDC", idCliente);
        bundle.putInt("COLOR", color);
        s.setArguments(bundle);
        return s;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIDCliente = getArguments().getInt("IDC",-1);
        mBaseColor = getArguments().getInt("COLOR");;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_rifiuti, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = view.findViewById(R.id.title);
        title.setText("Seleziona il tipo di rifiuto");

        mList = view.findViewById(R.id.list);

        // The list kept here is the same one the adapter shows, which lets onItemClick look up the
        // tapped item by position.
        mRifiuti = DataManager.getInstance().readAllRifiutiContenitori(getActivity(), mIDCliente);
        mAdapter = new AdapterRifiuti(getActivity(), mRifiuti);
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(this);

    }

    /**
     * An activity that does not implement the listener makes this cast fail with a
     * ClassCastException.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        ((RifiutoContenitoreSelectListener) getActivity()).onRifiutoChange(mRifiuti.get(position));
    }

    private class AdapterRifiuti extends ArrayAdapter<RifiutoContenitore> {
        private int mResource = R.layout.cell_rifiuto;
        private final Context mContext;

        public AdapterRifiuti(Context context, List<RifiutoContenitore> objects) {
            super(context, R.layout.cell_rifiuto, objects);
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are and only get new data; a cell is created only
            // when there is none to recycle.
            CellRifiutoContenitore cs = (CellRifiutoContenitore) convertView;
            if (cs == null) {
                cs = new CellRifiutoContenitore(mContext, null, mResource, mBaseColor);
            }
            cs.setItem(getItem(position));
            return cs;
        }
    }

}
