/*
 * Shows a modal form for resetting a password with a PIN, with the username field prefilled from
 * the fragment arguments. onCreateDialog builds the AlertDialog and wires the OK button once the
 * dialog is shown. OK runs validate and, only when every check passes, resetPassword.
 * resetPassword shows a blocking progress dialog, sends username, PIN and new password through
 * ServiceInterface.resetPasswordPin, and reports the outcome in a separate alert. The progress
 * dialog is held in mProgressDialog so onDestroy can close it, and the form stays open after a
 * failure so the user can correct it and retry.
 */
package it.obsatix.areariservata.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import it.datamove.differenziatisdk.network.RunnableResponse;
import it.obsatix.areariservata.R;
import it.obsatix.areariservata.ServiceInterface;

public class FragmentResetPassword extends DialogFragment {

    private static final String TAG = "FragmentResetPassword";

    /**
     * Bundle key shared by newInstance, which writes the username, and onCreate, which reads it
     * back.
     */
    private static final String ARG_USERNAME = "username";

    private TextView textViewUsername;
    private TextView textViewPin;
    private TextView textViewPassword;
    private TextView textViewConfermaPassword;

    /**
     * Username from the arguments, used only to prefill the username field; the user can still
     * edit that field, and the field's text is what gets sent.
     */
    private String mUsername;
    /**
     * Last progress dialog opened by resetPassword, kept so onDestroy can dismiss it; null until
     * the first request.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Puts the username in the arguments Bundle, which the framework keeps when it recreates the
     * fragment; building the fragment any other way leaves getArguments null, and onCreate then
     * throws.
     */
    public static FragmentResetPassword newInstance(String username) {

        Bundle args = new Bundle();
        args.putString(ARG_USERNAME, username);
        FragmentResetPassword fragment = new FragmentResetPassword();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUsername = getArguments().getString(ARG_USERNAME);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with no parent because the AlertDialog, not a container, hosts the view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_reset_password, null);

        textViewUsername = view.findViewById(R.id.username);
        textViewPin = view.findViewById(R.id.pin);
        textViewPassword = view.findViewById(R.id.password);
        textViewConfermaPassword = view.findViewById(R.id.conferma_password);

        textViewUsername.setText(mUsername);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The negative button has no listener, so a tap only closes the dialog, which is
        // AlertDialog's default.
        builder.setTitle("Recupera password")
                .setView(view)
                .setPositiveButton("OK", null)
                .setNegativeButton("Annulla", null);

        final AlertDialog dialog = builder.create();
        // the click listener is set on show so that the dialog stays open when validation fails
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton returns null before the dialog is shown, so the lookup must happen
                // here rather than right after create.
                Button okButton = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (validate())
                            resetPassword();
                    }
                });
            }
        });
        // onViewCreated does not run for a dialog built here (there is no fragment view), so the
        // keyboard is asked for on the dialog's window.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }

    /**
     * Reads a field's current text as a String; every value that is checked and sent goes through
     * here.
     */
    private String fromTxt(TextView textView) {
        return textView.getText().toString();
    }

    private void resetPassword() {

        // Not cancelable, so the user cannot touch the form while the call runs. Both callbacks
        // must dismiss it; onDestroy does when this dialog goes first.
        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Operazione in corso");
        pd.setCancelable(false);
        pd.show();
        mProgressDialog = pd;

        // Sends the field texts rather than mUsername, so an edited username is what the server
        // receives; the confirmation field is only checked locally and is never sent.
        ServiceInterface.resetPasswordPin(getContext(), this.fromTxt(textViewUsername), this.fromTxt(textViewPin), this.fromTxt(textViewPassword), new RunnableResponse<String>() {

            @Override
            public void success(String response) {
                super.success(response);

                if (!isAdded()) {
                    return;
                }
                // On success the form closes before the result alert opens, so the user is left
                // with only the server's response text.
                FragmentResetPassword.this.dismiss();
                pd.dismiss();

                FragmentResetPassword.this.showDialog("Recupera password", response);
            }

            @Override
            public void failure(int errorCode, String message) {
                super.failure(errorCode, message);

                if (!isAdded()) {
                    return;
                }
                // The form is not dismissed here, so the entered values remain behind the error
                // alert for another try.
                FragmentResetPassword.this.showDialog("Errore", message);
                pd.dismiss();
            }

        });
    }

    /**
     * Checks run in the order username, PIN, password, match, and stop at the first failure, so
     * each tap flags only one problem. Example: an empty PIN with a filled username marks only the
     * PIN field and returns false.
     */
    private boolean validate() {

        if (TextUtils.isEmpty(this.fromTxt(textViewUsername))) {
            textViewUsername.setError("Specificare il nome utente");
            return false;
        }

        if (TextUtils.isEmpty(this.fromTxt(textViewPin))) {
            textViewPin.setError("Specificare il pin");
            return false;
        }

        if (TextUtils.isEmpty(this.fromTxt(textViewPassword))) {
            textViewPassword.setError("Specificare la password");
            return false;
        }

        // This is an exact string comparison: a password 'abc' with confirmation 'abc ' fails
        // here, and an empty confirmation fails whenever the password is set.
        if (!this.fromTxt(textViewPassword).equals(this.fromTxt(textViewConfermaPassword))) {
            textViewPassword.setError("Le password non coincidono");
            textViewConfermaPassword.setError("Le password non coincidono");
            return false;
        }

        // Clears the mismatch marks left by an earlier failed tap.
        textViewPassword.setError(null);
        textViewConfermaPassword.setError(null);

        return true;
    }

    /**
     * Builds a fresh one-button alert on the current context each time; its OK button only closes
     * it.
     */
    private void showDialog(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }
}
