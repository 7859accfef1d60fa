/*
 * Lists the status updates of reports tied to the phone number stored in the app's profile
 * preferences. onCreate reads the base color and then, through loadProfile, the number.
 * onViewCreated shows a progress dialog and requests the updates from
 * ServiceInterface.getAvanzamenti with that number. On success the returned list backs
 * AdapterAvanzamenti, with each row a CellAvanzamento tinted with the base color; an empty result
 * or a failure shows a message instead.
 */
package it.datamove.obsatix;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import it.datamove.obsatix.cells.CellAvanzamento;
import it.datamove.differenziatisdk.ServiceInterface;
import it.datamove.differenziatisdk.models.Avanzamento;
import it.datamove.differenziatisdk.network.RunnableResponse;
import it.pelnorel.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentListaAvanzamenti extends Fragment {

    private ListView mList;
    private TextView mMessage;
    private int mBaseColor;
    private List<Avanzamento> mAvanzamenti;
    private AdapterAvanzamenti mAdapter;
    private String mNumCell;
    /**
     * Holds the dialog only while it is shown and is null otherwise, which lets
     * dismissProgressDialog run any number of times.
     */
    private AlertDialog mProgressDialog = null;

    private class AdapterAvanzamenti extends ArrayAdapter<Avanzamento> {

        private final Context mContext;
        private int mResource = R.layout.cell_avanzamento;

        public AdapterAvanzamenti(Context context, List<Avanzamento> items) {
            super(context, R.layout.cell_avanzamento, items);
            mContext = context;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CellAvanzamento cell = (CellAvanzamento) convertView;
            if (cell == null) {
                // New cells take the base color read from the arguments in onCreate.
                cell = new CellAvanzamento(mContext, null, mResource, mBaseColor);
            }
            cell.setItem(getItem(position));
            return cell;
        }

    }

    public FragmentListaAvanzamenti() {
    }

    public static Fragment newInstance(int baseColor) {
        Fragment f = new FragmentListaAvanzamenti();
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
        // This must run after the fragment is attached, because loadProfile reads preferences
        // through getActivity().
        loadProfile();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_avanzamenti, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mList = view.findViewById(R.id.list);
        mMessage = view.findViewById(R.id.message);

        // A modal, non-cancelable dialog covers the load. Both success and failure dismiss it, and
        // onDestroy does when the screen goes first.
        showProgressDialog(R.layout.alert_progress, "Caricamento dati...");

        ServiceInterface.getAvanzamenti(getActivity(), AppConsts.IDENTE, mNumCell, new RunnableResponse<ArrayList<Avanzamento>>() {


            @Override
            public void success(ArrayList<Avanzamento> result) {
                super.success(result);
                // A response that arrives after the fragment has left its activity is ignored, and
                // closing the dialog is left to onDestroy.
                if (getActivity() == null) return;

                dismissProgressDialog();

                if (result.size() == 0) {
                    mMessage.setText("Nessuna segnalazione trovata");
                } else {

                    // The result list itself backs the adapter.
                    mAvanzamenti = result;

                    mAdapter = new AdapterAvanzamenti(getActivity(), mAvanzamenti);
                    mList.setAdapter(mAdapter);

                }

            }

            @Override
            public void failure(int statusCode, String statusMessage) {
                super.failure(statusCode, statusMessage);

                dismissProgressDialog();

                // A fixed text is shown here, and the status code and message are not displayed.
                mMessage.setText("Errore di connessione");

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
    }

    /**
     * Reads the phone value through PreferencesManager, under a name built from the package name
     * plus _profile, and needs an attached activity for both.
     */
    public void loadProfile() {
        Context context = getActivity();
        mNumCell = PreferencesManager.readString(context, context.getPackageName()+"_profile", "phone");
    }


    /* ALERT PROGRESS */

    private void showProgressDialog(int layoutRes, String message) {
        // Dismissing first means at most one dialog is ever referenced, so a second call cannot
        // leave an earlier dialog on screen.
        dismissProgressDialog();
        // The layout must contain a TextView with the id message, which receives the text.
        View dialogView = getActivity().getLayoutInflater().inflate(layoutRes, null);
        ((TextView) dialogView.findViewById(R.id.message)).setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setCancelable(false);
        mProgressDialog = builder.create();
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

}
