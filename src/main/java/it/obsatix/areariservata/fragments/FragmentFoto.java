/*
 * Dialog that shows the photo of one container. onCreateDialog inflates an ImageView and
 * immediately starts loadImage. loadImage asks ServiceInterface.file for the file's description
 * using the token and the container's file id, downloads the file with DownloadManager in an
 * AsyncTask, and decodes it into the view. A non-cancelable progress dialog, stored in
 * mProgressDialog for onDestroy, covers both steps. Any failure closes this dialog and shows an
 * error alert instead; the single Chiudi button just closes it.
 */
package it.obsatix.areariservata.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import it.datamove.differenziatisdk.network.RunnableResponse;
import it.obsatix.areariservata.DownloadManager;
import it.obsatix.areariservata.R;
import it.obsatix.areariservata.ServiceInterface;
import it.obsatix.areariservata.models.DettaglioUtenzaResponse;
import it.obsatix.areariservata.models.FileResponse;
import it.obsatix.areariservata.models.TokenResponse;

import java.io.File;

public class FragmentFoto extends DialogFragment {

    private static final String TAG = "FragmentFoto";

    private static final String ARG_TOKENRESPONSE = "TOKENRESPONSE";
    private static final String ARG_CONTENITORE = "contenitore";

    private ImageView image;
    private ProgressDialog mProgressDialog;

    private TokenResponse mTokenResponse;
    /**
     * Container whose detail supplies the file id; restored from the arguments in onCreate.
     */
    private DettaglioUtenzaResponse.Contenitore mContenitore;

    /**
     * Both objects travel in the arguments Bundle through putSerializable, so they are restored
     * after recreation. The declared return type is plain DialogFragment.
     */
    public static DialogFragment newInstance(TokenResponse tokenResponse, DettaglioUtenzaResponse.Contenitore contenitore) {
        DialogFragment fragment = new FragmentFoto();

        Bundle args = new Bundle();
        args.putSerializable(ARG_TOKENRESPONSE, tokenResponse);
        args.putSerializable(ARG_CONTENITORE, contenitore);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so mTokenResponse and mContenitore are set by the
        // time loadImage reads them.
        mTokenResponse = (TokenResponse) getArguments().getSerializable(ARG_TOKENRESPONSE);
        mContenitore = (DettaglioUtenzaResponse.Contenitore) getArguments().getSerializable(ARG_CONTENITORE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running when the dialog goes (its screen rotated) takes its progress
        // dialog with it; its callbacks then find the fragment gone and show nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_foto, null);

        image = v.findViewById(R.id.image);

        // Loading starts before the dialog object exists. image is already assigned above, so the
        // later callback can put the bitmap on it.
        loadImage();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Foto").
                setView(v).
                setPositiveButton("Chiudi", null);

        return builder.create();
    }

    /**
     * Two stages: the service call returns the file description, then DownloadManager fetches the
     * file off the main thread. The progress dialog spans both stages and is closed on every
     * outcome, or in onDestroy when the fragment goes first.
     */
    private void loadImage() {

        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Operazione in corso");
        pd.setCancelable(false);
        pd.show();
        mProgressDialog = pd;
        // Captured now so the download still has the activity even if this fragment has been
        // detached by the time it runs.
        final Activity activity = getActivity();
        ServiceInterface.file(activity,
                mTokenResponse,
                mContenitore.getDettaglio().getIdFile(),
                new RunnableResponse<FileResponse>() {
                    @Override
                    public void success(FileResponse data) {
                        super.success(data);

                        // doInBackground runs the download on a worker thread; onPostExecute
                        // returns to the main thread with the File, or with null.
                        new AsyncTask<FileResponse, Integer, File>(){
                            @Override
                            protected File doInBackground(FileResponse... responses) {
                                // Any exception from the download is printed and turned into null,
                                // so onPostExecute handles a single failure case.
                                try {
                                    return DownloadManager.download(activity, responses[0]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(final File file) {
                                super.onPostExecute(file);

                                // If the fragment is gone, the downloaded file is ignored;
                                // onDestroy has already closed the progress dialog.
                                if (!isAdded()) {
                                    return;
                                }
                                pd.dismiss();

                                // A null file means the download threw. The photo dialog closes
                                // and an error alert takes its place.
                                if (file == null) {
                                    dismiss();
                                    showDialog("Errore", "Errore nel download", null);
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // decodeFile returns null for a file it cannot decode,
                                            // and setImageBitmap(null) then leaves the view
                                            // without an image.
                                            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                                            image.setImageBitmap(bitmap);
                                        }
                                    });
                                }
                            }
                        }.execute(data);
                    }

                    @Override
                    public void failure(int code, String message) {
                        super.failure(code, message);

                        if (!isAdded()) {
                            return;
                        }
                        // A service failure closes the photo dialog too, since there is nothing to
                        // show. The error alert is built separately, so it remains visible.
                        showDialog("Errore", message, null);
                        pd.dismiss();
                        dismiss();
                    }
                });
    }

    /**
     * listener may be null, in which case OK only closes the alert; every call in this class
     * passes null.
     */
    private void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(getContext()).
                setTitle(title).
                setMessage(message).
                setPositiveButton("OK", listener).
                create();
        dialog.show();
    }
}
