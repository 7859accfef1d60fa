/*
 * Lets the user choose their municipality from the clients stored locally, without a network
 * request. onViewCreated reads the clients through DataManager.readAllClienti and shows them
 * through AdapterClienti as CellCliente rows tinted with the base color from the arguments. A tap
 * hands the chosen Cliente to the hosting activity through ClienteSelectListener.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import it.datamove.obsatix.cells.CellCliente;
import it.datamove.obsatix.realmobjects.Cliente;

import java.util.List;

public class FragmentListaComuni extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mList;
    private int mBaseColor;
    /**
     * Backs the adapter, so a list position indexes it directly.
     */
    private List<Cliente> mClienti;
    private AdapterClienti mAdapter;

    private class AdapterClienti extends ArrayAdapter<Cliente> {

        private final Context mContext;
        private int mResource = R.layout.cell_cliente;

        public AdapterClienti(Context context, List<Cliente> items) {
            super(context, R.layout.cell_cliente, items);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CellCliente cell = (CellCliente) convertView;
            if (cell == null) {
                cell = new CellCliente(mContext, null, mResource, mBaseColor);
            }
            cell.setItem(getItem(position));
            return cell;
        }

    }

    public FragmentListaComuni() {
    }

    public static Fragment newInstance(int baseColor) {
        Fragment f = new FragmentListaComuni();
        Bundle b = new Bundle();
        b.putInt("COLOR", baseColor);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing COLOR key gives 0.
        mBaseColor = getArguments().getInt("COLOR");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_comuni, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.title)).setText("Seleziona il tuo comune");

        mList = view.findViewById(R.id.list);
        // The call returns the list directly, so the rows are ready when the adapter is set just
        // below.
        mClienti = DataManager.getInstance().readAllClienti(getActivity());
        mAdapter = new AdapterClienti(getActivity(), mClienti);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

    }

    /**
     * The hosting activity must implement ClienteSelectListener, or the cast throws a
     * ClassCastException.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ((ClienteSelectListener) getActivity()).onClienteChange(mClienti.get(position));
    }

}
