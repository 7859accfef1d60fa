/*
 * Lists the push-notification subscriptions tied to this device's registration token and lets the
 * user delete them. The list reloads in onResume through updateSubscriptions, which needs the
 * views found in onViewCreated. Each CellNewsSubscription gets this fragment as its
 * NewsSubscriptionRemoveListener, so a removal request comes back to onNewsSubscriptionRemove.
 * That method calls the service behind a blocking progress dialog and reloads the list once the
 * user closes the result alert. mItems is shared with the adapter, so changing it changes what the
 * list shows.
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

import it.datamove.obsatix.cells.CellNewsSubscription;
import it.datamove.differenziatisdk.ServiceInterface;
import it.datamove.differenziatisdk.models.NewsSubscription;
import it.datamove.differenziatisdk.network.RunnableResponse;

import java.util.ArrayList;
import java.util.List;

public class FragmentListaNewsSubscriptions extends Fragment implements NewsSubscriptionRemoveListener {

    private ListView mList;
    private TextView mMessage;
    private List<NewsSubscription> mItems;
    private AdapterNewsSubscriptions mAdapter;
    private AlertDialog mProgressDialog;

    public static Fragment newInstance() {

        return new FragmentListaNewsSubscriptions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mList = view.findViewById(R.id.list);
        mMessage = view.findViewById(R.id.message);

    }

    @Override
    public void onResume() {
        super.onResume();
        updateSubscriptions();
    }

    private void updateSubscriptions() {
        // ArrayAdapter keeps the list it was given as its data, so clearing mItems and notifying
        // empties the screen before the reload. Without this, old rows would stay when the new
        // result is empty or fails.
        if(mAdapter != null) {
            if (mItems != null)
                mItems.clear();
            mAdapter.notifyDataSetChanged();
        }

        mMessage.setText("");
        if(getView() != null && getView().findViewById(R.id.progressBar2) != null)
            getView().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);

        // Without a token the service cannot be asked, so the message explains that push
        // notifications are off and no request is made.
        String registrationToken = NotificationService.getLastToken(getActivity());
        if(registrationToken == null) {
            if(getView() != null && getView().findViewById(R.id.progressBar2) != null)
                getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
            mMessage.setText("Le notifiche push non sono attivate");
            return;
        }

        ServiceInterface.subscriptions(getActivity(), registrationToken, new RunnableResponse<ArrayList<NewsSubscription>>() {
            @Override
            public void success(ArrayList<NewsSubscription> value) {
                super.success(value);
                // Stops if the fragment was detached while the request ran.
                if (getActivity() == null) return;

                if(getView() != null && getView().findViewById(R.id.progressBar2) != null)
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);

                // On an empty result the adapter stays as cleared above, and only the message
                // shows.
                if(value.size() == 0)
                    mMessage.setText("Nessuna sottoscrizione");
                else {

                    // The server list becomes the adapter's data directly, so the next
                    // updateSubscriptions clears this same list.
                    mItems = value;

                    mAdapter = new AdapterNewsSubscriptions(getActivity(), mItems);
                    mList.setAdapter(mAdapter);
                }
            }

            @Override
            public void failure(int code, String message) {
                super.failure(code, message);

                if(getView() != null && getView().findViewById(R.id.progressBar2) != null)
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);

                mMessage.setText(message);
            }
        });

    }

    // --- NEWS SUBSCRIPTION REMOVE LISTENER ---

    @Override
    public void onNewsSubscriptionRemove(NewsSubscription ns) {
        // A cell calls this with the subscription to delete; the removal needs the same
        // registration token used to list the subscriptions.
        String registrationToken = NotificationService.getLastToken(getActivity());
        if(registrationToken == null) {
            showAlertDialog("Errore", "Le notifiche push non sono attivate", null);
            return;
        }

        // The progress dialog cannot be cancelled, so the user cannot start another action until
        // the request ends.
        showProgressDialog(R.layout.alert_progress, "Eliminazione sottoscrizione in corso...");

        ServiceInterface.unsubscribe(getActivity(), registrationToken, ns.Id, new RunnableResponse<Void>() {
            @Override
            public void success(Void value) {
                super.success(value);
                if (getActivity() == null) return;
                dismissProgressDialog();
                // Both outcomes end in an alert whose Ok or cancel reloads the list, so the screen
                // shows the server's state after any attempt.
                showAlertDialog("News", "Sottoscrizione eliminata", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        updateSubscriptions();
                    }
                });
            }

            @Override
            public void failure(int code, String message) {
                super.failure(code, message);
                if (getActivity() == null) return;
                dismissProgressDialog();
                showAlertDialog("Errore", message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        updateSubscriptions();
                    }
                });
            }
        });
    }

    // --- METODI DI SUPPORTO ---

    private void showProgressDialog(int layout, String text) {
        // Closes any earlier dialog first, so mProgressDialog only ever tracks one dialog.
        dismissProgressDialog();

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogCustomView = inflater.inflate(layout, null);
        TextView tv = dialogCustomView.findViewById(R.id.message);
        tv.setText(text);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogCustomView);

        // Back and outside taps do not close it; only dismissProgressDialog does.
        builder.setCancelable(false);

        mProgressDialog = builder.create();
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field makes a second call do nothing.
            mProgressDialog = null;
        }
    }

    private void showAlertDialog(String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok", listener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling with back or an outside tap runs the same listener as Ok,
                        // with which set to 0, so onNewsSubscriptionRemove reloads either way.
                        // With a null listener both Ok and cancel just close the dialog.
                        if(listener != null) listener.onClick(dialogInterface, 0);
                    }
                })
                .create()
                .show();

    }

    // --- ADAPTER ---

    private class AdapterNewsSubscriptions extends ArrayAdapter<NewsSubscription> {

        private static final int mResource = R.layout.cell_news_subscription;
        private final Context mContext;

        public AdapterNewsSubscriptions(Context context, List<NewsSubscription> items) {
            super(context, R.layout.cell_news_subscription, items);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled views come only from this adapter, so they are CellNewsSubscription.
            CellNewsSubscription ret = (CellNewsSubscription) convertView;
            if(ret == null) {
                // The cell receives the outer fragment as its remove listener.
                ret = new CellNewsSubscription(mContext, null, mResource, FragmentListaNewsSubscriptions.this);
            }

            ret.setItem(getItem(position));

            return ret;
        }
    }
}
