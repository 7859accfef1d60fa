/*
 * Shows one invoice passed as a Serializable Fattura extra and lets the user download and open its
 * document. updateGui formats the total as an Italian-locale currency amount, reformats the issue
 * date and builds one row per instalment. The download button first asks for storage permissions.
 * After a grant it requests the file descriptor from ServiceInterface.file, fetches the file in an
 * AsyncTask through DownloadManager, and opens it through a FileProvider content URI in an app
 * chooser. A saved session is required, and without one the screen finishes before anything is
 * filled in.
 */
package it.obsatix.areariservata.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.Download;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import it.datamove.differenziatisdk.network.RunnableResponse;
import it.obsatix.areariservata.DownloadManager;
import it.obsatix.areariservata.R;
import it.obsatix.areariservata.ServiceInterface;
import it.obsatix.areariservata.SessionManager;
import it.obsatix.areariservata.models.Fattura;
import it.obsatix.areariservata.models.FileResponse;
import it.obsatix.areariservata.models.TokenResponse;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActivityDettaglioFattura extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key for the Fattura shown on this screen.
     */
    public static final String ARG_FATTURA = "fattura";

    private static final String TAG = "ActivityDettaglioFat";
    private int mBaseColor;

    private TextView textViewImporto, textViewDataEmissione, textViewNumero;
    private ViewGroup containerScadenze;
    private TokenResponse mTokenResponse;

    private Fattura mFattura;
    private RxPermissions rxPermissions;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The invoice is read before the action bar is set up because the subtitle includes its
        // document number.
        mFattura = (Fattura) getIntent().getExtras().getSerializable(ARG_FATTURA);
        rxPermissions = new RxPermissions(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(getString(R.string.dettaglio_fattura, mFattura.getNumeroDocumento()));
        mBaseColor = getResources().getColor(R.color.areaRiservataColor);
        actionBar.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        actionBar.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_dettaglio_fattura);

        textViewImporto = findViewById(R.id.importo);
        textViewDataEmissione = findViewById(R.id.data_emissione);
        textViewNumero = findViewById(R.id.numero);
        containerScadenze = findViewById(R.id.scadenze_container);

        findViewById(R.id.button_download).setOnClickListener(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The session check comes after the views are bound but before updateGui, so a screen
        // without a token closes without being filled in.
        mTokenResponse = SessionManager.readSession(this);
        if (mTokenResponse == null) {
            finish();
            return;
        }

        updateGui();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A download still running when the screen goes (rotated or closed) takes its progress
        // dialog with it; its callbacks then find the screen destroyed and stop.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Blocks the calling thread until the S3 transfer ends. It builds a file named after the
     * response in the root of the app's external files directory, downloads the given bucket and
     * key into it with the response's access key and secret, and returns that file. An
     * interruption surfaces as InterruptedException.
     */
    public File downloadFileFromS3(FileResponse fileResponse) throws InterruptedException {
        final File file = new File(this.getApplicationContext().getExternalFilesDir(""), fileResponse.getNome());
        final AWSCredentials credentials = new BasicAWSCredentials(
                fileResponse.getS3DownloadKey(),
                fileResponse.getS3DownloadSecret()
        );

        TransferManager manager = new TransferManager(credentials);
        Download download = manager.download(
                fileResponse.getS3Bucket(),
                fileResponse.getS3Key(),
                file
        );
        try {
            download.waitForCompletion();
        } finally {
            // Each call makes its own manager, so its threads end with the call.
            manager.shutdownNow();
        }
        return file;
    }

    /**
     * The permission request result arrives asynchronously. Only after a grant does the dialog
     * appear and the file request start.
     */
    private void download() {
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        // granted is the combined answer for both storage permissions. A refusal
                        // shows a warning and starts no request.
                        if (granted) {
                            final ProgressDialog pd = new ProgressDialog(ActivityDettaglioFattura.this);
                            pd.setMessage("Operazione in corso");
                            pd.setCancelable(false);
                            pd.show();
                            mProgressDialog = pd;

                            // The file to fetch is identified by the invoice's getFileDocumento
                            // value, sent with the session token.
                            ServiceInterface.file(ActivityDettaglioFattura.this, mTokenResponse, mFattura.getFileDocumento(), new RunnableResponse<FileResponse>() {
                                @Override
                                public void success(final FileResponse result) {
                                    super.success(result);
                                    // The actual file fetch runs in the background, off the main
                                    // thread. Any exception is printed and turned into a null
                                    // result, which onPostExecute reports as a download error.
                                    new AsyncTask<FileResponse, Integer, File>() {

                                        @Override
                                        protected File doInBackground(FileResponse... responses) {
                                            try {
                                                return DownloadManager.download(getApplicationContext(), responses[0]);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(File file) {
                                            super.onPostExecute(file);
                                            if (isDestroyed()) {
                                                return;
                                            }
                                            // On this path the progress dialog closes only after
                                            // the background download ends. The failure callback
                                            // closes it on the other path, onDestroy when the
                                            // screen goes first.
                                            pd.dismiss();
                                            // A null file means DownloadManager.download threw an
                                            // exception.
                                            if (file == null) {
                                                showDialog("Errore", "Errore nel download");
                                            } else {
                                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                                StrictMode.setVmPolicy(builder.build());

                                                // getUriForFile needs a FileProvider configured
                                                // under this authority, package name plus
                                                // ".provider", that covers the downloaded file's
                                                // location.
                                                String authority = getApplicationContext().getPackageName() + ".provider";

                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), authority, file);
                                                // The MIME type is built from the server's
                                                // extension; for example, "pdf" becomes
                                                // "application/pdf".
                                                intent.setDataAndType(contentUri, "application/" + result.getEstensione());
                                                // Without this flag, the app picked in the chooser
                                                // could not read the content URI.
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                ActivityDettaglioFattura.this.startActivity(Intent.createChooser(intent, "Apri con..."));
                                            }
                                        }

                                    }.execute(result);
                                }

                                @Override
                                public void failure(int error, String message) {
                                    super.failure(error, message);
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    showDialog("Errore", message);
                                    pd.dismiss();
                                }
                            });

                        } else {
                            // Refused permissions end the flow here with a warning, and no request
                            // is made.
                            showDialog("Attenzione", "Non hai consentito all'app di salvare file");
                        }
                    }
                });
    }

    private void showDialog(String title, String text) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }

    /**
     * Fills the header fields and rebuilds the instalment list from mFattura.
     */
    private void updateGui() {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.ITALY);
        // Uses Italian currency formatting, and the same formatter is used again for each
        // instalment amount.
        final String importoText = format.format(mFattura.getTotaleImportoDocumento());
        String dataEmissioneText = "";
        // Turns timestamps of the form year-month-dayThour:minute:second into day/month/year. A
        // value that cannot be parsed leaves the field as an empty string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdfOutput = new SimpleDateFormat("dd/MM/yyyy");
        try {
            dataEmissioneText = sdfOutput.format(sdf.parse(mFattura.getDataDocumento()));
        } catch (ParseException e) {
        }

        textViewImporto.setText(importoText);
        textViewDataEmissione.setText(dataEmissioneText);
        textViewNumero.setText(mFattura.getNumeroDocumento());

        // Clearing first means that calling this method again does not duplicate the rows.
        containerScadenze.removeAllViews();
        if (mFattura.getDettaglioDocumento() != null && !mFattura.getDettaglioDocumento().isEmpty()) {
            for (Fattura.DettaglioDocumento dettaglio : mFattura.getDettaglioDocumento()) {
                // Each row's amount is collected plus outstanding; for example, 30 collected and
                // 20 outstanding shows 50.
                View row = getLayoutInflater().inflate(R.layout.row_scadenza, containerScadenze, false);
                // importo
                String importoScadenzaText = format.format(dettaglio.getIncassato() + dettaglio.getResiduo());
                ((TextView) row.findViewById(R.id.importo)).setText(importoScadenzaText);

                // data_scadenza
                String dataScadenzaText = "";
                try {
                    dataScadenzaText = sdfOutput.format(sdf.parse(dettaglio.getDataScadenza()));
                } catch (ParseException e) {
                }
                ((TextView) row.findViewById(R.id.data_scadenza)).setText(dataScadenzaText);

                // stato
                boolean saldata = dettaglio.getResiduo() == 0;
                // An instalment counts as paid only when its outstanding amount is exactly 0. With
                // residuo 20 it reads "Da saldare" and the paid icon is hidden.
                String saldataText = saldata ? "Saldata" : "Da saldare";
                ((TextView) row.findViewById(R.id.stato)).setText(saldataText);

                row.findViewById(R.id.image_stato).setVisibility(saldata ? View.VISIBLE : View.GONE);

                containerScadenze.addView(row);
                // A divider is added after every row except the one whose indexOf position is the
                // last index of the list.
                if (mFattura.getDettaglioDocumento().indexOf(dettaglio) != mFattura.getDettaglioDocumento().size() - 1) {
                    getLayoutInflater().inflate(R.layout.list_divider, containerScadenze);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the download button is registered with this listener.
        if (view.getId() == R.id.button_download)
            download();
    }
}
