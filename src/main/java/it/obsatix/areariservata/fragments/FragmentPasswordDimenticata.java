/*
 * Dialog that starts password recovery. The user enters a username, validate checks that it is not
 * empty, and requestResetPasswordPin sends it to ServiceInterface.requestResetPasswordPin. The
 * request runs behind a non-cancelable progress dialog kept in mProgressDialog for onDestroy. On
 * success this dialog closes and the server's message is shown; pressing OK on that message passes
 * the username to the hosting activity if it implements RegistrationListener. On failure this
 * dialog stays open for another try.
 */
package it.obsatix.areariservata.fragments;

import android.app.Activity;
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
import it.obsatix.areariservata.RegistrationListener;
import it.obsatix.areariservata.ServiceInterface;

public class FragmentPasswordDimenticata extends DialogFragment {

    private static final String TAG = "FragmentPasswordDim";

    private TextView textViewUsername;
    /**
     * Latest progress dialog, kept only so onDestroy can close it.
     */
    private ProgressDialog mProgressDialog;

    public static FragmentPasswordDimenticata newInstance() {
        return new FragmentPasswordDimenticata();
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

        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_password_dimenticata,null);

        textViewUsername = v.findViewById(R.id.username);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Recupera password").
                setView(v).
                setPositiveButton("OK", null).
                setNegativeButton("Annulla", null);

        AlertDialog dialog = builder.create();
        // The positive button's listener is swapped in onShow, once the button exists, so
        // AlertDialog no longer closes itself on OK. The dialog then closes only after a
        // successful request.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (validate()) {
                            requestResetPasswordPin();
                        }
                    }
                });
            }
        });
        // onViewCreated does not run for a dialog built here (there is no fragment view), so the
        // keyboard is asked for on the dialog's window.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }

    private String fromTxt(TextView textView) {
        return textView.getText().toString();
    }

    private void requestResetPasswordPin() {
        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Operazione in corso");
        pd.setCancelable(false);
        pd.show();
        mProgressDialog = pd;

        // The activity is captured before the request so the success alert's OK handler can still
        // reach it after this dialog has been dismissed.
        final Activity activity = getActivity();
        ServiceInterface.requestResetPasswordPin(getContext(),
                fromTxt(textViewUsername),
                new RunnableResponse<String>() {
                    @Override
                    public void success(String data) {
                        super.success(data);

                        if (!isAdded()) {
                            return;
                        }
                        pd.dismiss();
                        // This dialog closes before the message is shown, but textViewUsername is
                        // still referenced and is read later by the alert's OK handler.
                        dismiss();
                        showDialog("Recupera password", data, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The callback is optional: a host that does not implement
                                // RegistrationListener only gets the message. The instanceof check
                                // is also false for a null activity.
                                if (activity instanceof RegistrationListener) {
                                    ((RegistrationListener)activity).onRequestResetPasswordPin(fromTxt(textViewUsername));
                                }
                            }
                        });
                    }

                    @Override
                    public void failure(int code, String message) {
                        super.failure(code, message);

                        if (!isAdded()) {
                            return;
                        }
                        // Failure keeps the form open so the username can be corrected and sent
                        // again.
                        showDialog("Errore", message, null);
                        pd.dismiss();

                    }
                });

    }

    /**
     * Only emptiness is checked. For example, a single space passes, because TextUtils.isEmpty
     * looks only at length.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(fromTxt(textViewUsername))) {
            textViewUsername.setError("Specificare il nome utente");
            return false;
        }

        textViewUsername.setError(null);
        return true;
    }

    private void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(getContext()).
                setTitle(title).
                setMessage(message).
                setPositiveButton("OK", listener).
                create();
        dialog.show();
    }
}
