/*
 * Fetches the notification history for this device's registration token and lists the entries of
 * one type. newInstance stores the type in the arguments, and onCreate reads it into mType.
 * onViewCreated shows a blocking progress dialog, checks for a token and makes the request; the
 * callback filters the result and binds AdapterNotifiche. onDestroy closes the progress dialog if
 * it is still showing.
 */
package it.datamove.obsatix;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import it.datamove.obsatix.cells.CellNotification;
import it.datamove.differenziatisdk.ServiceInterface;
import it.datamove.differenziatisdk.models.NotificationHistory;
import it.datamove.differenziatisdk.network.RunnableResponse;

import java.util.ArrayList;
import java.util.List;

public class FragmentListaNotifiche extends Fragment {

    private ListView mList;
    private TextView mMessage;
    private List<NotificationHistory> mNotifiche;
    private AdapterNotifiche mAdapter;
    private AlertDialog mProgressDialog = null;

    /**
     * Type codes are compared with NotificationHistory.Tipo. TYPE_SERVIZI_2 is used only inside
     * this class, to widen the TYPE_SERVIZI_1 filter.
     */
    public static final int TYPE_SERVIZI_1 = 2;
    private static final int TYPE_SERVIZI_2 = 3;
    public static final int TYPE_NEWS = 1;
    /**
     * Without a "TYPE" argument this stays 0, and then only entries with Tipo 0 match.
     */
    private int mType = 0;
    
    public static Fragment newInstance(int type) {
        FragmentListaNotifiche fragment = new FragmentListaNotifiche();
        // The type goes in the arguments, so an instance the system makes again (rotation, process
        // restore) through the default constructor keeps it.
        Bundle b = new Bundle();
        b.putInt("TYPE", type);
        fragment.setArguments(b);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getArguments().getInt("TYPE");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_avanzamenti, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mList = view.findViewById(R.id.list);
        mMessage = view.findViewById(R.id.message);
        showProgressDialog(R.layout.alert_progress, "Caricamento dati...");
        String registrationToken = NotificationService.getLastToken(getActivity());
        // Without a token no request is made: the progress dialog is closed, an alert says push
        // notifications are off, and the list stays empty.
        if(registrationToken == null) {
            dismissProgressDialog();
            showAlertDialog("Errore", "Le notifiche push non sono attivate", null);
            return;
        }
        ServiceInterface.lastNotifications(getActivity(), registrationToken, new RunnableResponse<ArrayList<NotificationHistory>>() {
            @Override
            public void success(ArrayList<NotificationHistory> value) {
                super.success(value);
                // Stops when the fragment is no longer attached.
                if (getActivity() == null) return;
                dismissProgressDialog();
                if(value==null || value.size() ==0){
                    mMessage.setText("Nessuna notifica trovata");
                    return;
                }else {
                    // Newest first; TYPE_SERVIZI_2 notifications are listed together with TYPE_SERVIZI_1
                    mNotifiche = new ArrayList<>();
                    for(NotificationHistory n: value){
                        // Inserting each match at index 0 reverses the server order, so matches a,
                        // b, c come out as c, b, a. A TYPE_SERVIZI_1 screen keeps Tipo 2 and 3;
                        // any other type keeps only its own code.
                        if(n.Tipo == mType || (n.Tipo == TYPE_SERVIZI_2 && mType == TYPE_SERVIZI_1))
                            mNotifiche.add(0, n);
                    }
                    mAdapter = new AdapterNotifiche(getActivity(), mNotifiche);
                    mList.setAdapter(mAdapter);}
                // Covers a non-empty result where nothing matched mType, which still leaves an
                // empty adapter on screen.
                if (mNotifiche == null || mNotifiche.size() == 0){
                    mMessage.setText("Nessuna notifica trovata");
                }

            }
            @Override
            public void failure(int code, String message) {
                super.failure(code, message);
                dismissProgressDialog();
                // A fixed message is shown instead of the service's message.
                mMessage.setText("Errore di connessione");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still open when the fragment goes away, for example when it is
        // destroyed before the request returns.
        dismissProgressDialog();
    }

    private void showProgressDialog(int layout, String text) {
        // Closing any earlier dialog first keeps mProgressDialog pointing at the only one open.
        dismissProgressDialog();
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogCustomView = inflater.inflate(layout, null);
        TextView tv = dialogCustomView.findViewById(R.id.message);
        tv.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogCustomView);
        builder.setCancelable(false);
        mProgressDialog = builder.create();
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showAlertDialog(String title, String message, DialogInterface.OnClickListener listener) {
        // Unlike Ok, cancelling this dialog does not run the listener.
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok", listener)
                .create()
                .show();
    }

    // --- ADAPTER ---

    private class AdapterNotifiche extends ArrayAdapter<NotificationHistory> {
        private int mResource = R.layout.cell_notification;
        private final Context mContext;

        public AdapterNotifiche(Context context, List<NotificationHistory> items) {
            super(context, R.layout.cell_notification, items);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views come only from this adapter, so they are CellNotification.
            CellNotification ret = (CellNotification) convertView;
            if(ret == null) {
                ret = new CellNotification(mContext, null, mResource);
            }
            ret.setItem(getItem(position));
            return ret;
        }
    }
}
