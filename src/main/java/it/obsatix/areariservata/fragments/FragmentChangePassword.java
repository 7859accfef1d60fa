/*
 * Dialog for changing the signed-in user's password. onCreate reads the stored session, and the
 * form collects the old password, the new one and its repeat. Only after validate passes does it
 * send the old and new password with the session token through ServiceInterface.changePassword. A
 * non-cancelable progress dialog covers the request and is kept in mProgressDialog so onDestroy
 * can close it. On success the form closes and the server's message appears in a new alert; on
 * failure the form stays open under an error alert so the user can retry.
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
import it.obsatix.areariservata.SessionManager;
import it.obsatix.areariservata.models.TokenResponse;

public class FragmentChangePassword extends DialogFragment {

    private static final String TAG = "FragmentChangePassword";

    /**
     * Session token read from SessionManager in onCreate. When it is null, onCreate dismisses the
     * dialog before any request can be built.
     */
    private TokenResponse mTokenResponse;

    private TextView textViewVecchiaPassword;
    private TextView textViewPassword;
    private TextView textViewConfermaPassword;
    /**
     * Latest progress dialog, held only so onDestroy can close it. Each new request overwrites it.
     */
    private ProgressDialog mProgressDialog;

    public static FragmentChangePassword newInstance() {
        return new FragmentChangePassword();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTokenResponse = SessionManager.readSession(getContext());
        // Without a stored session there is no token to send, so the dialog is closed at once.
        if (mTokenResponse == null) {
            dismiss();
        }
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

        // Inflated with a null parent because AlertDialog supplies the container through setView.
        // The three fields captured here are read later by validate and changePassword.
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_change_password, null);

        textViewVecchiaPassword = v.findViewById(R.id.vecchia_password);
        textViewPassword = v.findViewById(R.id.password);
        textViewConfermaPassword = v.findViewById(R.id.conferma_password);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Buttons get null listeners here; the real positive handler is attached in onShow below.
        builder.setTitle("Modifica password").
                setView(v).
                setPositiveButton("OK", null).
                setNegativeButton("Annulla", null);

        AlertDialog dialog = builder.create();
        // getButton returns buttons only once the dialog is shown, so the positive button's click
        // listener is replaced in onShow. Replacing it stops AlertDialog from closing itself on
        // OK, which keeps the form open when validation fails or the request errors.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (validate()) {
                            changePassword();
                        }
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * Returns the field's current text as a String; an empty field gives a zero-length string,
     * which validate rejects.
     */
    private String fromTxt(TextView textView) {
        return textView.getText().toString();
    }

    private void changePassword() {
        // Not cancelable: only the request callbacks close it (or onDestroy when this dialog goes
        // first), so every callback path must call pd.dismiss().
        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Operazione in corso");
        pd.setCancelable(false);
        pd.show();
        mProgressDialog = pd;

        // Sends the old and new password. The confirmation field is only compared in validate and
        // is never sent.
        ServiceInterface.changePassword(getContext(),
                mTokenResponse,
                fromTxt(textViewVecchiaPassword),
                fromTxt(textViewPassword),
                new RunnableResponse<String>() {
                    @Override
                    public void success(String data) {
                        super.success(data);

                        // The response can arrive after the fragment has been removed. In that
                        // case nothing is touched, and closing the progress dialog is left to
                        // onDestroy.
                        if (!isAdded()) {
                            return;
                        }
                        // On success both the form and the progress dialog close before the
                        // server's text is shown in a fresh alert.
                        dismiss();
                        pd.dismiss();
                        showDialog("Recupera password", data);
                    }

                    @Override
                    public void failure(int code, String message) {
                        super.failure(code, message);
                        if (!isAdded()) {
                            return;
                        }
                        // On failure the form stays open so the user can correct the input and
                        // press OK again; that starts a new request with a new progress dialog.
                        showDialog("Errore", message);
                        pd.dismiss();
                    }
                });
    }

    /**
     * Checks the fields in order and stops at the first problem, marking only that field. For
     * example, with the old password filled, new "abc" and confirmation "abd", the mismatch error
     * is set on both new-password fields and false is returned. Errors are cleared only when every
     * check passes.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(fromTxt(textViewVecchiaPassword))) {
            textViewVecchiaPassword.setError("Specificare la vecchia password");
            return false;
        }

        if (TextUtils.isEmpty(fromTxt(textViewPassword))) {
            textViewPassword.setError("Specificare la password");
            return false;
        }

        if (TextUtils.isEmpty(fromTxt(textViewConfermaPassword))) {
            textViewConfermaPassword.setError("Specificare la password");
            return false;
        }

        if (!fromTxt(textViewPassword).equals(fromTxt(textViewConfermaPassword))) {
            textViewPassword.setError("Le password non coincidono");
            textViewConfermaPassword.setError("Le password non coincidono");
            return false;
        }

        textViewVecchiaPassword.setError(null);
        textViewPassword.setError(null);
        textViewConfermaPassword.setError(null);
        return true;
    }

    /**
     * Standalone alert built from the fragment's context rather than inside this dialog, so it
     * stays visible after dismiss(). Its OK button only closes it.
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
