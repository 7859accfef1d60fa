/*
 * Dialog that confirms a new registration with a pin; the username and token arrive as fragment
 * arguments. The OK button sends the typed pin with the token's user id to
 * ServiceInterface.confirmRegistration. The neutral button asks ServiceInterface.requestNewPin for
 * a fresh pin for the username. Both requests run behind a non-cancelable progress dialog stored
 * in mProgressDialog so onDestroy can close it. Only a successful confirmation closes this dialog;
 * a new-pin response or any failure leaves it open under a message alert.
 */
package it.obsatix.areariservata.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import it.datamove.differenziatisdk.network.RunnableResponse;
import it.obsatix.areariservata.R;
import it.obsatix.areariservata.ServiceInterface;
import it.obsatix.areariservata.models.TokenResponse;

public class FragmentConfermaRegistrazione extends DialogFragment {

    private static final String TAG = "FragmentConfermaReg";
    /**
     * Argument keys: newInstance writes the values and onCreate reads them, so both sides must use
     * these same constants.
     */
    private static final String ARG_TOKENRESPONSE = "TOKENRESPONSE";
    private static final String ARG_USERNAME = "username";

    private TokenResponse mTokenResponse;
    private String mUsername;

    private TextView textViewPin;
    private ProgressDialog mProgressDialog;

    /**
     * Token and username travel in the arguments Bundle, which the fragment manager keeps when the
     * fragment is recreated; the token goes in through putSerializable.
     */
    public static FragmentConfermaRegistrazione newInstance(String username, TokenResponse tokenResponse) {
        FragmentConfermaRegistrazione fragment = new FragmentConfermaRegistrazione();

        Bundle args = new Bundle();
        args.putSerializable(ARG_TOKENRESPONSE, tokenResponse);
        args.putString(ARG_USERNAME, username);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is read without a null check, so the fragment must be built through
        // newInstance.
        mTokenResponse = (TokenResponse) getArguments().getSerializable(ARG_TOKENRESPONSE);
        mUsername = getArguments().getString(ARG_USERNAME);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still running when the dialog goes (its screen rotated) takes its progress
        // dialog with it; its callbacks then find the fragment gone and show nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_conferma_registrazione, null);

        textViewPin = v.findViewById(R.id.pin);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Conferma registrazione").
                setView(v).
                setPositiveButton("OK", null).
                setNeutralButton("Richiedi nuovo pin", null).
                setNegativeButton("Annulla", null);

        AlertDialog dialog = builder.create();
        // The buttons are wired in onShow because getButton returns them only after the dialog is
        // shown. Overriding their click listeners keeps AlertDialog from closing the dialog on OK
        // or on the neutral button.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (validate()) {
                            confirmRegistration();
                        }
                    }
                });
                // Asking for a new pin skips validate, so it works with an empty pin field; it
                // sends only mUsername.
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ProgressDialog pd = new ProgressDialog(getContext());
                        pd.setMessage("Operazione in corso");
                        pd.setCancelable(false);
                        pd.show();
                        // Overwrites any earlier progress dialog reference; onDestroy closes only
                        // the latest one.
                        mProgressDialog = pd;

                        ServiceInterface.requestNewPin(getContext(),
                                mUsername,
                                new RunnableResponse<String>() {
                                    @Override
                                    public void success(String data) {
                                        super.success(data);

                                        // A response that arrives after removal is dropped;
                                        // onDestroy has already closed the progress dialog.
                                        if (!isAdded()) {
                                            return;
                                        }
                                        pd.dismiss();
                                        // This dialog stays open so the newly received pin can be
                                        // typed into it.
                                        showDialog("Richiedi nuovo pin", data);
                                    }

                                    @Override
                                    public void failure(int code, String message) {
                                        super.failure(code, message);

                                        if (!isAdded()) {
                                            return;
                                        }
                                        pd.dismiss();
                                        showDialog("Errore", message);
                                    }
                                });
                    }
                });
            }
        });

        return dialog;
    }

    private String fromTxt(TextView textView) {
        return textView.getText().toString();
    }

    private void confirmRegistration() {
        // Not cancelable; both callbacks must dismiss it, or onDestroy when this dialog goes first.
        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Operazione in corso");
        pd.setCancelable(false);
        pd.show();
        mProgressDialog = pd;

        // The user id comes from the token passed in at creation, not from mUsername. The pin is
        // sent exactly as typed.
        ServiceInterface.confirmRegistration(getContext(),
                mTokenResponse.getUserId(),
                fromTxt(textViewPin),
                new RunnableResponse<String>() {
                    @Override
                    public void success(String data) {
                        super.success(data);

                        if (!isAdded()) {
                            return;
                        }
                        // Confirmation succeeded: the form and the progress dialog close before
                        // the result alert appears.
                        dismiss();
                        pd.dismiss();
                        showDialog("Conferma registrazione", data);
                    }

                    @Override
                    public void failure(int code, String message) {
                        super.failure(code, message);

                        if (!isAdded()) {
                            return;
                        }
                        // The form stays open on failure so another pin can be entered or a new
                        // one requested.
                        showDialog("Errore", message);
                        pd.dismiss();
                    }
                });
    }

    /**
     * Only an empty pin is rejected here; any other text, of any length, is sent as is.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(fromTxt(textViewPin))) {
            textViewPin.setError("Specificare il pin");
            return false;
        }

        textViewPin.setError(null);
        return true;
    }

    /**
     * Builds an alert from the fragment's context, separate from this dialog, so it survives this
     * dialog's dismiss().
     */
    private void showDialog(String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(getContext()).
                setTitle(title).
                setMessage(message).
                setPositiveButton("OK", null).
                create();

        dialog.show();
    }
}
