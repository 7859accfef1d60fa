/*
 * Builds and sends a report of one of three types (0, 1, 2), chosen by mTipoSegnalazione. onCreate
 * loads the stored profile; an unverified profile gets a dialog that leads to registration, while
 * a verified one asks for location permission and starts GPS updates. Each GPS fix is
 * reverse-geocoded through ServiceInterface into a street and city name, except while the type is
 * 1. The host activity supplies cliente, via, giorno and servizio through the update methods and
 * the SegnalazioneListener callbacks, and updateGUI redraws the form on every resume. Attached
 * photos collect in photos, and send validates the fields for the type, Base64-encodes the photos
 * and calls the matching ServiceInterface method while a progress dialog is shown.
 */
package it.datamove.obsatix;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.nguyenhoanglam.imagepicker.activity.ImagePickerActivity;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import it.datamove.obsatix.realmobjects.Via;
import it.datamove.obsatix.utils.ImageUtils;
import it.datamove.differenziatisdk.ServiceInterface;
import it.datamove.differenziatisdk.models.ReverseGeocode;
import it.datamove.differenziatisdk.models.Servizio;
import it.datamove.differenziatisdk.network.RunnableResponse;
import it.pelnorel.preferences.PreferencesManager;
import it.pelnorel.strings.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementing View.OnClickListener lets a single onClick switch handle the checkbox, the edit and
 * photo buttons and the send panel registered in onViewCreated and updateGUI.
 */
public class FragmentSegnalazione extends Fragment implements View.OnClickListener{

	private static final String TAG = "FragmentSegnalazione";
	
	/**
	 * updateGUI reads this array by report type, so only indexes 0 to 2 are read in this class.
	 */
	private String[] mSubTitles = { "Segnala mancati ritiri per servizi specifici", "Segnala rifiuti abbandonati o non raccolti", "Segnala contenitori danneggiati", "Il riepilogo e lo stato delle segnalazioni eseguite" };
	/**
	 * Selects the visible fields in updateGUI, the required fields in send and the service call
	 * made there. Any value other than 0, 1 or 2 keeps the title "Segnalazione" and makes send
	 * close its progress dialog without sending.
	 */
	private int mTipoSegnalazione;
	/**
	 * -1 means no cliente is chosen. loadProfile replaces it from preferences only while it is
	 * still -1, and updateGUI resets it to -1 when reading the cliente throws.
	 */
	private int mIDCliente = -1;
	private Via mVia;
	private Date mGiorno;
	private Servizio mServizio;
	private String mDescrizione;
	
	private EditText mEditNome, mEditCognome, mEditEmail, mEditCivico, mEditDescrizione, mEditEtaBidone, mEditPhone;
	/**
	 * mPhone keeps the value loadProfile read; send does not read it back from mEditPhone.
	 */
	private String mNome, mCognome, mEmail, mCivico, mPhone, mEtaBidone;
	private ImageView mImage;
	/**
	 * The file Uri the camera writes to, passed as EXTRA_OUTPUT. onActivityResult falls back to it
	 * when the result carries no data Uri, and a gallery Uri replaces it.
	 */
	private Uri imageUri;
        private CheckedTextView mCheckboxCondizioni;
	
	/**
	 * Read by loadProfile. When false, onCreate shows the verify dialog and never starts location
	 * updates.
	 */
	private boolean mValidated;
	private String mToken;
	/**
	 * Filled only by a successful, non-empty reverse geocode. For type 1 these names are the
	 * position sent, and send refuses to go on while either is null.
	 */
	private String mNomeViaGPS, mNomeComuneGPS;
	private String mNomeComune; 
	
	private LocationManager mLocationManager;
	/**
	 * Starts as the provider's last known fix, which may be null, and is replaced by each fix the
	 * listener receives.
	 */
	private Location mLastKnownLocation;
	/**
	 * Position tied to the attached photo. It is set when the first photo is added, from EXIF GPS
	 * tags when the gallery image has them, otherwise from the last fix.
	 */
	private Location mPhotoLocation;
	
	/**
	 * At most one progress dialog is referenced at a time, because showProgressDialog dismisses
	 * the previous one before creating another.
	 */
	private AlertDialog mProgressDialog;
	private TextView locationTextView, locationLabelTextView, labelAdviceTextView;
        
        /**
         * Uris of the attached images. Every entry is encoded in send, but only the first is
         * passed to the service.
         */
        private ArrayList<Uri> photos = new ArrayList<Uri>();
        private static final int REQUEST_SELECT_PICTURE = 100;
        private static final int REQUEST_DETTAGLIO_FOTO = 101;
        private static final int REQUEST_SELECT_MULTIPLE_PICTURE = 102;
	/**
	 * Caps the gallery picker limit. updateGUI hides the attach button once photos has one entry.
	 */
	private static final int MAX_PHOTOS = 1;	
	
	/**
	 * Always starts at type 0; setTipoSegnalazione switches the type later.
	 */
	public static FragmentSegnalazione newInstance() {
		FragmentSegnalazione f = new FragmentSegnalazione();
		Bundle args = new Bundle();
		args.putInt("SEGNALAZIONE_TIPO", 0);
		f.setArguments(args);
		return f;
	}
		
	/**
	 * The update methods only store the value. The screen shows it at the next updateGUI, which
	 * runs at least in onResume.
	 */
	public void updateCliente(int idCliente) {
		mIDCliente = idCliente;
	}

	public void updateVia(Via via) {
		mVia = via;		
	}
	
	public void updateGiorno(Date giorno) {
		mGiorno = giorno;
	}
	
	public void updateServizio(Servizio servizio) {
		mServizio = servizio;
	}
		
	private RxPermissions rxPermissions;
	
	/**
	 * setRetainInstance keeps this instance, with its photos, selections and location fields,
	 * across configuration changes, so onCreate and the location request run once per instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		  
		rxPermissions = new RxPermissions(this);
		
		// newInstance always sets arguments, so getArguments is non-null when the fragment is
		// created through it.
		mTipoSegnalazione = getArguments().getInt("SEGNALAZIONE_TIPO", 0);
		
		// Must run before the check below, because mValidated comes from preferences here.
		loadProfile();

		if (!mValidated) {
			showVerifyDialog();
		}
		else {
		    // RxPermissions emits true only when every requested permission is granted. If it is
		    // denied, no updates start, mLastKnownLocation stays null and send passes 0, 0 as
		    // coordinates.
		    rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            startLocation();
                        } else {
                         showAlertDialog("Attenzione", "Non hai consentito all'app di utilizzare la tua posizione", null);
                        }
                    }
                });						
		}
		
		
	}
	
	/**
	 * getLastKnownLocation may return null. parseLocation then only closes its progress dialog,
	 * and the first listener fix starts geocoding.
	 */
	private void startLocation() {
		mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);			
		mLastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				
		// Shows the progress dialog while the first geocode is pending, unless the type is 1,
		// where parseLocation returns before showing it.
		parseLocation(true); 
		
		// Updates arrive at most every 5000 ms and only after 50 m of movement. They are removed
		// in onDestroy, as they start once per instance.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 50, mLocationListener);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		return inflater.inflate(R.layout.fragment_segnalazione, container, false);
	}
	
	/**
	 * Finds the form views and fills the profile fields with what loadProfile read in onCreate,
	 * which runs earlier in the lifecycle.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mEditNome = view.findViewById(R.id.editNome);
		mEditCognome = view.findViewById(R.id.editCognome);
		mEditEmail = view.findViewById(R.id.editEmail);
		mEditPhone = view.findViewById(R.id.editPhone);
		mEditCivico = view.findViewById(R.id.editCivico);
		mEditEtaBidone = view.findViewById(R.id.editEtaBidone);
		mEditDescrizione = view.findViewById(R.id.editDescrizione);
                mCheckboxCondizioni = view.findViewById(R.id.checkboxCondizioni);
		locationTextView = view.findViewById(R.id.textLocation);
		locationLabelTextView = view.findViewById(R.id.textLocationLabel);
		labelAdviceTextView = view.findViewById(R.id.advice);
                mCheckboxCondizioni.setOnClickListener(this);
                		
		mEditNome.setText(mNome);
		mEditCognome.setText(mCognome);
		mEditEmail.setText(mEmail);
		mEditPhone.setText(mPhone);
		
		mImage = view.findViewById(R.id.image);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Redrawing on each resume makes values given through the update methods while another
		// activity was in front appear on return.
		updateGUI(getView());
	}


	/**
	 * Shows the fields needed by the current type, then writes the selections and the photo
	 * buttons. Missing values are shown as "-".
	 */
	private void updateGUI(View view) {
		
		String titolo = "Segnalazione";
		
		switch (mTipoSegnalazione) {
		case 0: // RS
			// aggiungi selezione servizio/giorno
			view.findViewById(R.id.summaryComune).setVisibility(View.VISIBLE);
			view.findViewById(R.id.summaryVia).setVisibility(View.VISIBLE);
			view.findViewById(R.id.editCivico).setVisibility(View.VISIBLE);
			view.findViewById(R.id.summaryGiorno).setVisibility(View.VISIBLE);
			view.findViewById(R.id.summaryServizio).setVisibility(View.VISIBLE);
			view.findViewById(R.id.editEtaBidone).setVisibility(View.GONE);
			view.findViewById(R.id.editDescrizione).setVisibility(View.VISIBLE);	
			view.findViewById(R.id.textLocation).setVisibility(View.VISIBLE);
			view.findViewById(R.id.textLocationLabel).setVisibility(View.VISIBLE);	
			view.findViewById(R.id.advice).setVisibility(View.GONE);	
			
			titolo = mSubTitles[0];

			break;
		case 1: // BA
			view.findViewById(R.id.summaryComune).setVisibility(View.VISIBLE);
			view.findViewById(R.id.summaryVia).setVisibility(View.VISIBLE);
			view.findViewById(R.id.editCivico).setVisibility(View.VISIBLE);
			view.findViewById(R.id.summaryGiorno).setVisibility(View.GONE);
			view.findViewById(R.id.summaryServizio).setVisibility(View.GONE);
			view.findViewById(R.id.editEtaBidone).setVisibility(View.GONE);
			view.findViewById(R.id.editDescrizione).setVisibility(View.GONE);	
			view.findViewById(R.id.textLocation).setVisibility(View.VISIBLE);					
			view.findViewById(R.id.textLocationLabel).setVisibility(View.VISIBLE);	
			view.findViewById(R.id.advice).setVisibility(View.VISIBLE);	
			
			titolo = mSubTitles[1];
			break;
			
		case 2: // SB
			view.findViewById(R.id.summaryComune).setVisibility(View.VISIBLE);
			view.findViewById(R.id.summaryVia).setVisibility(View.VISIBLE);
			view.findViewById(R.id.editCivico).setVisibility(View.VISIBLE);
			view.findViewById(R.id.summaryGiorno).setVisibility(View.GONE);
			view.findViewById(R.id.summaryServizio).setVisibility(View.GONE);
			view.findViewById(R.id.editEtaBidone).setVisibility(View.VISIBLE);
			view.findViewById(R.id.editDescrizione).setVisibility(View.GONE);		
			view.findViewById(R.id.textLocation).setVisibility(View.VISIBLE);					
			view.findViewById(R.id.textLocationLabel).setVisibility(View.VISIBLE);	
			view.findViewById(R.id.advice).setVisibility(View.GONE);	
			
			titolo = mSubTitles[2];
			break;
		}			

		((TextView) view.findViewById(R.id.title)).setText(titolo);
		
		// campi variabili
		
		mNomeComune = "-";
		// Any exception from readCliente clears cliente, via and servizio. Via and servizio depend
		// on the cliente, while giorno is kept.
		try {
			mNomeComune = DataManager.getInstance().readCliente(getActivity(), mIDCliente).getRagioneSociale();
		} catch (Exception e) {
			mIDCliente = -1;
			mVia = null;
			mServizio = null;
		}
		
		((TextView) view.findViewById(R.id.comune)).setText(mNomeComune);
				
		((TextView) view.findViewById(R.id.via)).setText(mVia == null ? "-" : mVia.getNomeCompleto());
		
		((TextView) view.findViewById(R.id.giorno)).setText(mGiorno == null ? "-" : StringUtils.formatDateToLocal(mGiorno, "-"));
		
		((TextView) view.findViewById(R.id.servizio)).setText(mServizio == null ? "-" : StringUtils.capitalize(mServizio.Descrizione));
				
		view.findViewById(R.id.buttonEditGiorno).setOnClickListener(this);
		view.findViewById(R.id.buttonEditServizio).setOnClickListener(this);
		view.findViewById(R.id.buttonEditComune).setOnClickListener(this);
		view.findViewById(R.id.buttonEditVia).setOnClickListener(this);

		view.findViewById(R.id.buttonAttachPhoto).setOnClickListener(this);
		view.findViewById(R.id.buttonViewPhoto).setOnClickListener(this);
                
                Button buttonViewMk = view.findViewById(R.id.buttonViewPhoto);
                // The label carries the count, for example "(1)" after one photo. The view button
                // shows only when at least one photo is attached.
                buttonViewMk.setText(getString(R.string.vedi_foto)+" ("+photos.size()+")");
		buttonViewMk.setVisibility((photos.size() > 0)? View.VISIBLE : View.GONE );
                // The attach button shows only while photos is empty. With MAX_PHOTOS at 1, the
                // user can attach one image and then only view it.
                view.findViewById(R.id.buttonAttachPhoto).setVisibility((photos.size() < 1) ? View.VISIBLE : View.GONE );
                
		// rivedere
		int color = getResources().getColor(R.color.actionbarColorSegnalazione);
		
		// The coloured panel works as the send button, and its click goes to send through onClick.
		view.findViewById(R.id.panelButton).setBackgroundColor(color);
		view.findViewById(R.id.panelButton).setOnClickListener(this);
		((TextView)view.findViewById(R.id.panelButton).findViewById(R.id.buttonPanel1)).setText(R.string.invia_segnalazione);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		case R.id.panelButton:
			send();
			break;
		case R.id.buttonAttachPhoto:	
                    // Camera and both storage permissions must all be granted before the picker
                    // dialog opens.
                    rxPermissions.request(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                if (granted) {
                                   startPickMultipleImageIntent();
                                } else {
                                 showAlertDialog("Attenzione", "Non hai consentito all'app di scattare foto", null);
                                }
                            }
                        });		
			break;
		
		case R.id.buttonViewPhoto:
			startDettaglioFoto();
			break;
			
		// Clears mCurrentPhotoPath and the location text and redraws. The photos list is left as
		// is.
		case R.id.buttonRemove:
			mCurrentPhotoPath = null;
			locationTextView.setText("Nessuna fotografia allegata");
			updateGUI(getView());
			break;
		case R.id.buttonEditComune:
			((SegnalazioneListener)getActivity()).changeCliente();
			break;
			
		case R.id.buttonEditVia:
			// The via list depends on the cliente, so the tap is ignored until a cliente is
			// chosen.
			if (mIDCliente != -1)
				((SegnalazioneListener)getActivity()).changeVia(mIDCliente);
			break;
			
		case R.id.buttonEditGiorno:
			((SegnalazioneListener)getActivity()).changeGiorno();
			break;
			
		case R.id.buttonEditServizio:
			// The servizio choice needs cliente, via and giorno. If any one is missing, the tap
			// does nothing.
			if (mIDCliente != -1 && mGiorno != null && mVia != null) {
				((SegnalazioneListener)getActivity()).changeServizio(mIDCliente, mVia, mGiorno);
			}
			break;
                // An unchecked tap opens the terms dialog, and only "Accetto" checks the box. A
                // tap on a checked box unchecks it. CheckedTextView does not toggle by itself, so
                // its state changes only in these branches.
                case R.id.checkboxCondizioni:
                    if(!mCheckboxCondizioni.isChecked()){
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        WebView wv = (WebView) inflater.inflate(R.layout.inc_webview, null);
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Condizioni di utilizzo")
                                .setView(wv)
                                .setCancelable(true)
                                .setPositiveButton("Accetto", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				  	mCheckboxCondizioni.setChecked(true);
				    }
				})
                                .setNegativeButton("Non accetto", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				  	mCheckboxCondizioni.setChecked(false);
				    }
				})
                                .show();
                        // Loads the bundled HTML into the dialog's WebView after the dialog is
                        // shown.
                        wv.loadUrl("file:///android_asset/eula_segnalazione.html");
                    }else{
                        mCheckboxCondizioni.setChecked(false);
                    }
                    break;
		}
	}
		
	/**
	 * Reads every profile value from the preference file named after the package plus "_profile".
	 * A cliente already given through updateCliente before onCreate is kept over the stored one.
	 */
	public void loadProfile() {
		Context context = getActivity();
		
		mNome = PreferencesManager.readString(context, context.getPackageName() + "_profile", "name");
		mCognome = PreferencesManager.readString(context, context.getPackageName() + "_profile", "surname");
		mPhone = PreferencesManager.readString(context, context.getPackageName() + "_profile", "phone");
		mEmail = PreferencesManager.readString(context, context.getPackageName() + "_profile", "email");
		
		if (mIDCliente == -1)
			mIDCliente = PreferencesManager.readInt(context, context.getPackageName() + "_profile", "idcliente", -1);
		
		mValidated = PreferencesManager.readBoolean(context, context.getPackageName() + "_profile", "validated"); 
		mToken = PreferencesManager.readString(context, context.getPackageName() + "_profile", "token");
	}
	
	/**
	 * The later setCancelable(false) overrides the earlier true, so the user must pick a button.
	 * "Verifica" opens registration and "Annulla" leaves through the host's back handling.
	 */
	private void showVerifyDialog() {
    	AlertDialog alert = new AlertDialog.Builder(getActivity())
    		.setTitle("Verifica profilo")
    		.setMessage("Attenzione, devi verificare il tuo numero di cellulare per effettuare una segnalazione.")
    		.setCancelable(true)
    		.setPositiveButton("Verifica", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	goRegistrazione();
		    }
		})
		.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().onBackPressed();
				
			}
		})
		.setCancelable(false)
    		.create();
    	 
    	alert.show();
	}
	
	/**
	 * A null listener makes "Ok" only close the dialog.
	 */
	private void showAlertDialog(String title, String description, DialogInterface.OnClickListener listener) {
  
    	AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
    		.setTitle(title)
    		.setMessage(description)
    		.setCancelable(true)
    		.setPositiveButton("Ok", listener);
    	
    	alert.create().show();		
	}

	/**
	 * Finishing the host activity leaves only the registration screen on the back stack.
	 */
	private void goRegistrazione() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ActivityRegistrazione.class);
		startActivity(intent);
		getActivity().finish();
	}
	
	/**
	 * The layout must contain a TextView with id message. The dialog is not cancelable, so it
	 * stays until dismissProgressDialog runs, usually from a service callback.
	 */
	private void showProgressDialog(int customLayoutId, String content) {
		dismissProgressDialog();
    	LayoutInflater mInflater =  getActivity().getLayoutInflater();			
    	View layout = mInflater.inflate(customLayoutId, null);
    	((TextView) layout.findViewById(R.id.message)).setText(content);
                
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setView(layout);
    	builder.setCancelable(false);
                
    	mProgressDialog = builder.create();
    	mProgressDialog.show();				
    }
    
    /**
     * Nulling the field makes repeated calls harmless, since the success and failure paths can
     * both reach here.
     */
    private void dismissProgressDialog() {
    	if (mProgressDialog != null) {
    		mProgressDialog.dismiss();
            mProgressDialog = null;
    	}
    }
	
    /**
     * Path of the last camera file created by createImageFile. It is cleared by the remove button.
     */
    String mCurrentPhotoPath;
	/**
	 * Creates a file in the public Pictures folder named "Diff_" plus the ddMMyyyy_HHmm time, a
	 * unique part added by createTempFile, and ".jpg". Two photos taken in the same minute
	 * therefore get different files.
	 */
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
	    String imageFileName = "Diff_" + timeStamp + "_";
	    File storageDir = Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES);
	    File image = File.createTempFile(
	        imageFileName,  /* prefix */
	        ".jpg",         /* suffix */
	        storageDir      /* directory */
	    );

	    mCurrentPhotoPath ="file:" + image.getAbsolutePath();
	    return image;
	}
	  
	/**
	 * Fires only when some activity resolves ACTION_IMAGE_CAPTURE and the target file was created.
	 * The camera writes the image into that file, and the result comes back with REQUEST_CAMERA.
	 */
	private void dispatchTakePictureIntent() {
		Context context = getActivity();
	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // Ensure that there's a camera activity to handle the intent
	    if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
	        // Create the File where the photo should go
	        File photoFile = null;
	        try {
	            photoFile = createImageFile();
	            mCurrentPhotoPath = photoFile.getAbsolutePath();
	        } catch (IOException ex) {
	            // Error occurred while creating the File
	        	ex.printStackTrace();
	        }
	        // Continue only if the File was successfully created
	        if (photoFile != null) {
	            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
	                    Uri.fromFile(photoFile));
	            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
	        }
	    }
	}

	/**
	 * Steps run in this order: read the fields, pick the position, check the type-1 position,
	 * check required fields, check terms, encode photos, show progress, then call the service for
	 * the type. Each failed check shows an alert and returns before anything is sent.
	 */
	private void send() {
		
		// String.valueOf on an empty field gives "", which isNullorEmpty treats as missing.
		mNome = String.valueOf(mEditNome.getText());
		mCognome = String.valueOf(mEditCognome.getText());
		mEmail = String.valueOf(mEditEmail.getText());
		mCivico = String.valueOf(mEditCivico.getText());
		mEtaBidone = String.valueOf(mEditEtaBidone.getText());
		mDescrizione = String.valueOf(mEditDescrizione.getText());
		
		// The last GPS fix is the default position; once a photo is attached, mPhotoLocation
		// is sent instead. Either may be null, and the calls below then send 0, 0.
		Location location = mLastKnownLocation;
		
		if (!photos.isEmpty())
			location = mPhotoLocation;
		
		// parseLocation returns early for type 1, so these names come only from a geocode that
		// finished while another type was active.
		if (mTipoSegnalazione == 1 && (mNomeComuneGPS == null || mNomeViaGPS == null)) {
			showAlertDialog("Attenzione", "Impossibile inviare la segnalazione in quanto non è stata individuata la sua posizione.", null);
			return;
		}
                
		// && binds tighter than ||, so the mPhotoLocation term reads "(no cliente or no via) and
		// type 1 and no mPhotoLocation". Required by type: all need nome, cognome, email and phone;
		// 0 also needs descrizione, giorno, servizio, cliente and via; 1 needs cliente; 2 needs
		// via and età bidone.
		boolean valid = !(isNullorEmpty(mNome) || isNullorEmpty(mCognome) || isNullorEmpty(mEmail) || (isNullorEmpty(mDescrizione) && mTipoSegnalazione == 0) || (isNullorEmpty(mGiorno) && mTipoSegnalazione == 0) || (mIDCliente == -1 && mTipoSegnalazione != 2) || (mVia == null && mTipoSegnalazione != 1) || isNullorEmpty(mPhone) || (mIDCliente == -1 || mVia == null) && mTipoSegnalazione == 1 && mPhotoLocation == null || (isNullorEmpty(mServizio) && mTipoSegnalazione == 0) || (isNullorEmpty(mEtaBidone) && mTipoSegnalazione == 2)) ;
		// Worked example: type 2 with via set and every profile field filled, but an empty età
		// bidone, makes the last term true, so valid is false and the alert is shown.
		if (!valid) {
			showAlertDialog("Attenzione", "Tutti i campi devono essere compilati", null);
			return;
		}
                
                // Terms are checked only after the fields, so a form with missing fields reports
                // those first.
                if(!mCheckboxCondizioni.isChecked()){
                    showAlertDialog("Attenzione", "Devi accettare le condizioni d'uso per continuare", null);
                    return;
                }                
                
               // Asks for garbage collection before and after each encoding, since each photo
               // becomes a full Base64 String in memory.
               System.gc();
               
                // With no photos the array is empty, and each call below sends "" as the image.
                int numPhotos = photos.size();
                String[] imgBase64 = new String[numPhotos];
                for(int i = 0; i < numPhotos; i++) {
                   imgBase64[i] = ImageUtils.getBase64String(getActivity(),photos.get(i));
                   System.gc();
                }
                
		showProgressDialog(R.layout.alert_progress, "Invio in corso...");
		
		
		// Each case uses the report type as it stood when send was called.
		int type = mTipoSegnalazione;
		
		// On both success and failure the progress dialog is closed, and the alert's Ok leaves the
		// screen through the host's back handling.
		RunnableResponse<Void> callback = new RunnableResponse<Void>() {

			@Override 
			public void success(Void response) {				
				super.success(response);
				
				dismissProgressDialog();
				
				showAlertDialog("Segnalazione", "Segnalazione inviata con successo", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().onBackPressed();
						
					}
				});
			}
			
			@Override
			public void failure(int errorCode, String errorDescription) {
				super.failure(errorCode, errorDescription);
				
				dismissProgressDialog();
				
				showAlertDialog("Errore", errorDescription, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().onBackPressed();
						
					}
				});
			}
		};
	
		switch(type) {
		case 0:
                // The zona is passed only for a via marked as duplicate, otherwise null.
                // Validation for type 0 makes mServizio non-null here, so -1 is not reached from
                // this path.
                ServiceInterface.addSegnalazione(getActivity(), mToken, mPhone, AppConsts.IDENTE, mIDCliente, mVia.getIDVia(), mVia.isDuplicate() ? mVia.getZona() : null, mNome, mCognome, mEmail, mCivico, mGiorno, mServizio!=null ? mServizio.IDServizio : -1, mDescrizione, location != null ? location.getLatitude() : 0, location != null ? location.getLongitude() : 0, (numPhotos > 0) ? imgBase64[0] : "", callback);
			break;
		case 1:
			// Type 1 sends the geocoded city and street names in place of cliente and via ids.
			ServiceInterface.addSegnalazioneDiscaricaAbusiva(getActivity(), mToken, mPhone, AppConsts.IDENTE, mNome, mCognome, mEmail, mNomeComuneGPS, mNomeViaGPS, location != null ? location.getLatitude() : 0, location != null ? location.getLongitude() : 0, (numPhotos > 0) ? imgBase64[0] : "", callback);			
			break;
		case 2:
			// Type 2 adds the container's age and has no giorno, servizio or descrizione.
			ServiceInterface.addSegnalazioneBidoneRotto(getActivity(), mToken, mPhone, AppConsts.IDENTE, mIDCliente, mVia.getIDVia(), mVia.isDuplicate() ? mVia.getZona() : null, mNome, mCognome, mEmail, mCivico, mEtaBidone, location != null ? location.getLatitude() : 0, location != null ? location.getLongitude() : 0, (numPhotos > 0) ? imgBase64[0] : "", callback);			
			break;
		default:
			dismissProgressDialog();
			break;
		}
	}

	/**
	 * Request code sent with the camera intent in dispatchTakePictureIntent.
	 */
	private static final int REQUEST_CAMERA = 0x054;

	/**
	 * True only for null or an empty String. Any other object, such as a Date or a Servizio,
	 * counts as filled when non-null. For example, "" gives true and " " gives false.
	 */
	private boolean isNullorEmpty(Object value) {		
		return (value == null || value instanceof String && ((String) value).isEmpty());
	}
	
	/**
	 * Before the view exists, this only stores the type, and onResume applies it. Afterwards, it
	 * redraws and restarts geocoding with a progress dialog.
	 */
	public void setTipoSegnalazione(int type) {
		mTipoSegnalazione = type;
		if (getView() != null) {
			updateGUI(getView());
			
			parseLocation(true);
		}	
	}
		
    /**
     * Reverse-geocodes mLastKnownLocation asynchronously. progress controls only whether a dialog
     * is opened here, but the success and failure callbacks close whatever progress dialog is
     * showing at that time.
     */
    private void parseLocation(boolean progress) {
    	if (mTipoSegnalazione == 1) // non disponibile per discarica abusiva
    		return;
    	
    	if (progress) {
			showProgressDialog(R.layout.alert_progress, "Ricerca della posizione in corso...");
    	}
    	
		if (mLastKnownLocation != null) {
			RunnableResponse<ReverseGeocode> reverseGecodeCallback = new RunnableResponse<ReverseGeocode>() {
				@Override
				public void success(ReverseGeocode geocode) {
					super.success(geocode);					
					
					// An empty or null geocode leaves the earlier names and label in place.
					if (geocode != null && !geocode.empty()) {
						mNomeViaGPS = geocode.Street;
						mNomeComuneGPS = geocode.City;
						locationTextView.setText(geocode.City + ", " + geocode.Street);
					}
					dismissProgressDialog();
					
					// The view may be gone when the reply arrives, so the redraw is guarded.
					if (getView() != null)
						updateGUI(getView());
				}
				
				@Override
		        public void failure(int errorCode, String errorDescription) {
					super.failure(errorCode, errorDescription);					

					dismissProgressDialog();
				}
				
			};
			
			// The call is asynchronous, and one of the callbacks above closes the dialog.
			ServiceInterface.reverseGeocode(getActivity(), AppConsts.IDENTE, mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude(), reverseGecodeCallback);			                        
		}
		else  {
                    // With no fix there is nothing to geocode, so the dialog opened above is
                    // closed at once.
                    if (progress) {
                            dismissProgressDialog();		
                    }
		}	
    }

        /**
         * Handles three request codes: the camera chooser, the multi-image picker and the photo
         * detail screen. Each adds to or replaces photos, then redraws.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            if (requestCode == REQUEST_SELECT_PICTURE) {
                if (resultCode == Activity.RESULT_OK) {
                    boolean isCamera;
                    // A camera that writes to EXTRA_OUTPUT may return no Intent. A null result or
                    // an ACTION_IMAGE_CAPTURE action is treated as the camera, and the image is
                    // read from imageUri.
                    if (data == null) {
                        isCamera = true;
                    } else {
                        final String action = data.getAction();
                        if (action == null) {
                            isCamera = false;
                        } else {
                            isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                        }
                    }
                    Uri selectedImageUri;
                    if (isCamera) {
                        selectedImageUri = imageUri;                
                    } else {
                        if (data.getData() == null) {
                            selectedImageUri = imageUri;
                        } else {
                            selectedImageUri = data.getData();
                            imageUri = selectedImageUri;               		
                        }
                    }
			
			// Only the first photo sets mPhotoLocation, here from the last GPS fix, since this
			// path reads no EXIF data.
			if (photos.size() == 0)
				mPhotoLocation = mLastKnownLocation;
			
                            if (selectedImageUri != null) {
                                // Refreshes the street name without a dialog before the photo is
                                // added and the buttons redrawn.
                                parseLocation(false);                        
                                photos.add(selectedImageUri);
                                updateGUI(getView());
                            }
                    }

                } else if(requestCode ==REQUEST_SELECT_MULTIPLE_PICTURE){

                    // The picker returns its choices under "selectedImages". The position is taken
                    // only when photos was empty before this pick.
                    if(resultCode == Activity.RESULT_OK && data!=null)
                    {
                        ArrayList<Image> images = data.getParcelableArrayListExtra("selectedImages");
			if (photos.size() == 0) {

				mPhotoLocation = mLastKnownLocation;
				
	            try {
		            if (images.size() > 0) {
		            	ExifInterface exif;
						exif = new ExifInterface(images.get(0).getPath());
					
		            	    
		            	float[] latlong = new float[2];
		            	// getLatLong fills latlong as latitude then longitude and returns false
		            	// when the image has no GPS tags. In that case the last fix set above
		            	// stays.
		            	boolean hasLatLong = exif.getLatLong(latlong);
		
		            	if (hasLatLong) {
		            		mPhotoLocation = new Location(LocationManager.GPS_PROVIDER);
		            		mPhotoLocation.setLatitude(latlong[0]);
		            		mPhotoLocation.setLongitude(latlong[1]);
		
		            		Log.d("exif", mPhotoLocation.getLatitude() + ", " + mPhotoLocation.getLongitude());
		            	}
		            }
				} catch (IOException e) {
					e.printStackTrace();
				}
	            
            }
                        
                        // Each picked path becomes a file Uri, in the picker's order.
                        for(int i = 0; i < images.size(); i++) {
                            photos.add(Uri.fromFile(new File(images.get(i).getPath())));        
                        }
                            
                        parseLocation(false);
                        updateGUI(getView());
                    }

                } else if(requestCode == REQUEST_DETTAGLIO_FOTO && resultCode == Activity.RESULT_OK){
                    // The detail screen returns the paths it kept as Uri strings. The list is
                    // rebuilt only when the count changed; for example, 1 sent and 0 returned
                    // empties photos, and the attach button reappears.
                    String[] photosPaths = data.getStringArrayExtra(
                                    getString(R.string.extra_picked_photos));
                    if(photosPaths.length!=photos.size()){	
                            photos = new ArrayList<Uri>();
                            for (String path : photosPaths) {
                                    photos.add(Uri.parse(path));    
                            }

                            updateGUI(getView());
                    }
                }
            super.onActivityResult(requestCode, resultCode, data);
        }
        /**
         * Uris are passed as strings because the extra is a String array. onActivityResult parses
         * them back.
         */
        private void startDettaglioFoto(){  
            String[] photosPaths = new String[photos.size()];
            int i=0;
            for (Uri uri : photos) {
                photosPaths[i]=uri.toString();
                i++;
            }
            Intent intent = new Intent(getActivity(), ActivityDettaglioFoto.class);
            intent.putExtra(getString(R.string.extra_picked_photos), photosPaths);    
            startActivityForResult(intent, REQUEST_DETTAGLIO_FOTO);
        }

        /**
         * With a retained instance this runs only on final destruction, which is when the single
         * GPS request is removed.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();

            if (mLocationManager != null)
                mLocationManager.removeUpdates(mLocationListener);
        }
        
        /**
         * Each fix replaces mLastKnownLocation, so it changes the default position in send, and
         * starts a geocode without a dialog. The provider callbacks do nothing.
         */
        private final LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			mLastKnownLocation = location;
			
			Log.i(TAG, "lastKnownLocation: " + mLastKnownLocation.toString());

			parseLocation(false);
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
		
	};
    
        /**
         * Offers two rows: index 0 takes a new photo with the camera, and index 1 opens the
         * multi-image picker.
         */
        private void startPickMultipleImageIntent(){
           
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Allega foto:");
            ArrayList<PickerItem> arrayList = new ArrayList<PickerItem>();
            arrayList.add(new PickerItem("Scatta una foto",R.drawable.camera_icon));
            arrayList.add(new PickerItem("Seleziona immagini",R.drawable.gallery_icon));
            PickerItemAdapter arrayAdapter = new PickerItemAdapter(getActivity(), R.layout.row_photo_picker, arrayList);
	     builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            // cancel  
	            dialog.dismiss();
	        }
	    });
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        if(which==0){
                            long timeInMillis = System.currentTimeMillis();

                            // The image goes to external storage under the images_dir folder,
                            // named with the current time in milliseconds plus ".jpg". mkdirs
                            // creates the folder if it is missing.
                            File photo = new File(Environment.getExternalStorageDirectory(),
                                            getString(R.string.images_dir)+File.separator + timeInMillis + ".jpg");
                            photo.getParentFile().mkdirs();
                            imageUri = Uri.fromFile(photo);

                            // Builds one explicit capture intent per camera app, each writing to
                            // imageUri. The chooser is built from the first of these, and when no
                            // camera app exists nothing is started.
                            final List<Intent> cameraIntents = new ArrayList<Intent>();
                            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            final PackageManager packageManager = getContext().getPackageManager();
                            final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
                            for (ResolveInfo res : listCam) {
                                    final String packageName = res.activityInfo.packageName;
                                    final Intent intent = new Intent(captureIntent);
                                    intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                                    intent.setPackage(packageName);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    cameraIntents.add(intent);
                            }
                            if (cameraIntents.size() > 0) {
                                    final Intent chooserIntent = Intent.createChooser(cameraIntents.get(0), getString(R.string.pick_photo));
                                    startActivityForResult(chooserIntent, REQUEST_SELECT_PICTURE);
                            }
                        }else{
                            Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
                            intent.putExtra("mode", 2);
                            // With MAX_PHOTOS at 1 and the attach button shown only while photos
                            // is empty, the limit reaches the picker as 1.
                            intent.putExtra("limit", (MAX_PHOTOS - photos.size()));
                            intent.putExtra("showCamera", false);
                            intent.putExtra("imageTitle", "Seleziona foto");
                            intent.putExtra("imageDirectory", "Camera");
                            startActivityForResult(intent, REQUEST_SELECT_MULTIPLE_PICTURE);
                        }
                }
            });
            builder.show();
	}
        /**
         * One row of the attach dialog: a label and a drawable resource id.
         */
        class PickerItem{
            public String text;
            public int iconResId;
            public PickerItem(String _text,int _iconResId){
                text = _text;
                iconResId = _iconResId;
            }
        }
        /**
         * Fills the attach dialog's rows from row_photo_picker and reuses each row view through a
         * ViewHolder stored in its tag.
         */
        class PickerItemAdapter extends ArrayAdapter<PickerItem> {
		Context context;
		public PickerItemAdapter(Context context, int resourceId,
				List<PickerItem> items) {
			super(context, resourceId, items);
			this.context = context;
		}
		/*private view holder class*/
		private class ViewHolder 
		{		
			ImageView imageView;
			TextView  txtTitle;		
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			PickerItem rowItem = getItem(position);
			
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			// A new row is inflated and its views are looked up once. A recycled row reads its
			// holder back from the tag, so findViewById runs only on creation.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.row_photo_picker, null);
				holder = new ViewHolder();				
				holder.txtTitle = convertView.findViewById(R.id.text_view);
				holder.imageView = convertView.findViewById(R.id.image_view);
						
				convertView.setTag(holder);
			}
			else 				
				holder = (ViewHolder) convertView.getTag();
			
			holder.txtTitle.setText(rowItem.text);
			holder.imageView.setImageResource(rowItem.iconResId);

			return convertView;
		}
	}
    
}
