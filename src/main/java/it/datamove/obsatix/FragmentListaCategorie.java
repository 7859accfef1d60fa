/*
 * Lets the user pick a news category from the list the service returns for AppConsts.IDENTE.
 * onViewCreated sets the title, shows the progress bar and calls ServiceInterface.categorie. On
 * success AdapterCategorie shows the categories as CellCategoria rows, and an empty result or a
 * failure shows a message instead. A tap passes the chosen NewsCategory to the hosting activity
 * through CategoriaSelectListener.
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

import it.datamove.obsatix.cells.CellCategoria;
import it.datamove.differenziatisdk.ServiceInterface;
import it.datamove.differenziatisdk.models.NewsCategory;
import it.datamove.differenziatisdk.network.RunnableResponse;

import java.util.ArrayList;
import java.util.List;

public class FragmentListaCategorie extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mList;
    private TextView mMessage;
    private int mBaseColor;
    /**
     * Set only by a non-empty success, and it is also the adapter's backing list, so a list
     * position indexes it directly.
     */
    private List<NewsCategory> mItems;
    private AdapterCategorie mAdapter;

    private class AdapterCategorie<T> extends ArrayAdapter<NewsCategory> {

        private final Context mContext;
        /**
         * Layout id handed to each new cell; the same id is given to the superclass.
         */
        private int mResource = R.layout.cell_rifiuto;

        public AdapterCategorie(Context context, List<NewsCategory> items) {
            super(context, R.layout.cell_rifiuto, items);
            mContext = context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CellCategoria cell = (CellCategoria) convertView;
            if (cell == null) {
                cell = new CellCategoria(mContext, null, mResource, mBaseColor);
            }
            cell.setItem(getItem(position));
            return cell;
        }

    }

    public FragmentListaCategorie() {
    }

    public static Fragment newInstance(int baseColor) {
        Fragment f = new FragmentListaCategorie();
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
        // Shares the area-list layout, and its title text is set in onViewCreated.
        return inflater.inflate(R.layout.fragment_lista_aree, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.title)).setText("Seleziona la categoria");

        mList = view.findViewById(R.id.list);
        mMessage = view.findViewById(R.id.message);

        if (getView() != null && getView().findViewById(R.id.progressBar2) != null) {
            getView().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
        }

        ServiceInterface.categorie(getActivity(), AppConsts.IDENTE, new RunnableResponse<ArrayList<NewsCategory>>() {


            @Override
            public void success(ArrayList<NewsCategory> result) {
                super.success(result);
                // The response can arrive after the fragment has left its activity, and in that
                // case nothing is touched.
                if (getActivity() == null) return;

                if (getView() != null && getView().findViewById(R.id.progressBar2) != null) {
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
                }

                if (result.size() == 0) {
                    mMessage.setText("Nessuna categoria disponibile");
                } else {
                    mItems = result;
                    mAdapter = new AdapterCategorie<>(getActivity(), mItems);
                    mList.setAdapter(mAdapter);
                }

            }

            @Override
            public void failure(int statusCode, String statusMessage) {
                super.failure(statusCode, statusMessage);

                if (getView() != null && getView().findViewById(R.id.progressBar2) != null) {
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
                }

                // The service's own status message is shown as the error text.
                mMessage.setText(statusMessage);

            }
        });

        // A tap can reach onItemClick only after an adapter with items is set, so mItems is filled
        // by then.
        mList.setOnItemClickListener(this);

    }

    /**
     * The hosting activity must implement CategoriaSelectListener, or the cast throws a
     * ClassCastException.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ((CategoriaSelectListener) getActivity()).onCategoriaChange(mItems.get(position));

    }

}
