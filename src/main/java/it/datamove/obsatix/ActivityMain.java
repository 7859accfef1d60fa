/*
 * Home screen of the app. On creation it hides the action bar, sets up the notification channel
 * and token, and wires eight tile buttons to other screens. It also resets cached-data markers
 * when the migration check returns false, handles notification intents, and sends the version and
 * the user profile to the server once each, with success recorded in preferences. On resume,
 * unless already done, it refreshes three cached data sets in a fixed chain (clienti, then aree,
 * then conferimenti); each step shows a blocking progress dialog and starts the next step from its
 * callback. Each resume also fetches banners and rotates them every 20 seconds through a
 * background task that onPause cancels.
 */
package it.datamove.obsatix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.datamove.obsatix.realmobjects.Area;
import it.datamove.obsatix.realmobjects.Cliente;
import it.datamove.obsatix.realmobjects.Conferimento;
import it.datamove.obsatix.realmobjects.Contenitore;
import it.datamove.obsatix.realmobjects.DettaglioOrarioArea;
import it.datamove.obsatix.realmobjects.Orario;
import it.datamove.obsatix.realmobjects.RifiutoConferimento;
import it.datamove.obsatix.realmobjects.RifiutoContenitore;
import it.datamove.obsatix.realmobjects.Via;
import it.datamove.differenziatisdk.ServiceInterface;
import it.datamove.differenziatisdk.models.Banner;
import it.datamove.differenziatisdk.network.RunnableResponse;
import it.obsatix.areariservata.activities.ActivityAreaRiservata;
import it.pelnorel.network.CacheManager;
import it.pelnorel.network.RunnableCacheFile;
import it.pelnorel.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivityMain extends AppCompatActivity implements View.OnClickListener {

    //region Constants
    private static final String TAG = "ActivityMain";
    /**
     * Request code given to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * onFling counts a swipe only when horizontal travel exceeds 120 and horizontal fling velocity
     * exceeds 200, both as reported by MotionEvent and GestureDetector.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    //endregion

    private Context mContext;
    /**
     * Holds at most one dialog, because showProgressDialog dismisses the previous one before
     * replacing it.
     */
    private AlertDialog mProgressDialog;
    private ViewFlipper mViewFlipper;
    private ArrayList<Banner> mBanners;
    /**
     * Becomes true only when the last update step finishes, and then stops onResume from running
     * the chain again; it is saved under key "UC" so a recreated activity keeps it.
     */
    private boolean mUpdateChecked = false;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Pending 20-second wait before the next banner; loadNextBanner replaces it and onPause
     * cancels it.
     */
    private AsyncTask<Void, Void, Boolean> mBannerTask;
    /**
     * Both indexes are reset to 0 when banners arrive and are taken modulo the list sizes, so they
     * never index out of range.
     */
    private int mCurrentBannerIndex;
    private int mCurrentBannerImageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();

        NotificationService.createNotificationChannel(this);
        NotificationService.updateTokenIfNeed(this);

        mContext = this;

        // Set up the ViewFlipper
        mViewFlipper = findViewById(R.id.topPanel);
        // The flipper advances on its own every 5000 ms.
        mViewFlipper.setAutoStart(true);
        mViewFlipper.setFlipInterval(5000);
        // Set in/out flipping animations
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));

        // Counts finished fade-outs and stops automatic flipping when the second one ends; the
        // counter belongs to this listener and is never reset, so the stop happens once per
        // listener.
        Animation outAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            int counter = 0;
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                counter++;
                if (counter == 2) {
                    mViewFlipper.stopFlipping();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mViewFlipper.setOutAnimation(outAnim);

        setupButtons();

        boolean migrated = DataManager.getInstance().checkMigration(ActivityMain.this);
        // se checkMigration restituisce false faccio reset dello stato della cache dei files
        if(!migrated){
            // The update steps send these statuses as their md5, and on failure they treat an
            // empty one as having no local copy.
            CacheManager.resetCacheStatus(this, "clienti");
            CacheManager.resetCacheStatus(this, "rifiuti_contenitori");
            CacheManager.resetCacheStatus(this, "rifiuti_aree");
            CacheManager.resetCacheStatus(this, "aree");
            CacheManager.resetCacheStatus(this, "conferimenti");
        }
        PreferencesManager.readString(this, getPackageName()+"_profile", "version");

        // Registered for "registrationComplete" local broadcasts in onResume and unregistered in
        // onPause; its onReceive does nothing.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        if (getIntent().hasExtra("NOTIFICATION")) {
            getIntent().getStringExtra("NOTIFICATION");
            // Removing the extra means later reads of this activity's intent no longer see it.
            getIntent().removeExtra("NOTIFICATION");

            Intent intent = new Intent();
            intent.setClass(this, ActivityNotifiche.class);

            startActivity(intent);
        }


        // The version report needs a push token and runs until "versionsent" equals "1.1",
        // case-insensitive. Success stores "1.1" so later launches skip it, while a failure only
        // logs, so the next launch tries again.
        String lastToken = NotificationService.getLastToken(this);
        if(lastToken != null){
            // controllo se ho già inviato la nuova versione
            String versionSent = PreferencesManager.readString(this, getPackageName()+"_profile", "versionsent");

            if(versionSent !=null && versionSent.equalsIgnoreCase("1.1")){
                Log.i(TAG, "last version");
            } else {
                Log.i(TAG, "change version start");
                ServiceInterface.changeVersion(this, AppConsts.IDENTE, lastToken, new RunnableResponse<Void>() {
                    @Override
                    public void success(Void response) {
                        super.success(response);

                        Log.i(TAG, "change version ok");
                        PreferencesManager.writeString(ActivityMain.this, getPackageName()+"_profile", "versionsent", "1.1");
                    }

                    @Override
                    public void failure(int code, String error) {
                        super.failure(code, error);
                        Log.i(TAG, "change version failure");
                    }
                });
            }


        }

        /**
         * controllo l'invio del profilo
         */
        if(!PreferencesManager.readBoolean(this, getPackageName()+"_profile", "profilesent")){
            // sendProfile sets "profilesent" only on a successful save, so failed or skipped sends
            // are retried on the next creation.
            sendProfile();
        }

        // The launching intent gets the same alert handling that onNewIntent gives later intents.
        handleNotification(getIntent());

    }

    /**
     * Shows the Title and Body extras in an alert when the intent carries "Tipo"; any exception is
     * caught here and does not reach onCreate or onNewIntent.
     */
    private void handleNotification(Intent intent){
        try {
            if(intent.hasExtra("Tipo")) {
                showAlertDialog(intent.getStringExtra("Title"), intent.getStringExtra("Body"), null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the stored profile (ids default to -1) and resolves the via only when an id is stored.
     * It sends the profile only when both the "token" preference and the push token exist. The via
     * id is -1 when there is no via, and the zona is sent only for a duplicate via: a via with id
     * 12 and zona "A" sends 12 and "A" when duplicate, and 12 and null otherwise.
     */
    private void sendProfile(){
        String lastToken = NotificationService.getLastToken(this);
        String codiceFD = PreferencesManager.readString(this, getPackageName()+"_profile", "token");
        String phone = PreferencesManager.readString(this, getPackageName()+"_profile", "phone");
        int idCliente = PreferencesManager.readInt(this, getPackageName()+"_profile", "idcliente", -1);
        int idVia = PreferencesManager.readInt(this, getPackageName()+"_profile", "idvia", -1);
        Via via = null;
        if(idVia != -1){
            String viaDesc= PreferencesManager.readString(this, getPackageName()+"_profile", "viadesc");
            via = DataManager.getInstance().readVia(this, idVia, viaDesc);
        }
        if(codiceFD != null && lastToken != null){
            // Captured because inside the anonymous callback "this" refers to the callback, not
            // the activity.
            ActivityMain context = this;
            ServiceInterface.saveProfile(this,
                    AppConsts.IDENTE,
                    codiceFD,
                    lastToken,
                    phone,
                    idCliente,
                    via !=null ? via.getIDVia() : -1,
                    via !=null ? (via.isDuplicate() ? via.getZona() : null) : null,
                    new RunnableResponse<Void>() {
                @Override
                public void success(Void response) {
                    super.success(response);
                    Log.i(TAG, "Profilo salvato");
                    PreferencesManager.writeBoolean(context, getPackageName()+"_profile", "profilesent", true);
                }

                @Override
                public void failure(int code, String error) {
                    super.failure(code, error);
                    Log.i(TAG, "Profilo NON salvato");
                }
            });
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it shows the resolution
     * dialog for a user-recoverable error or finishes the activity, and returns false in both
     * cases.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }





    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("UC", mUpdateChecked);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mUpdateChecked = savedInstanceState.getBoolean("UC");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotification(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so the receiver is active only while the activity
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // If a step fails with no cached md5, the chain stops with mUpdateChecked still false, so
        // the next resume runs it again from clienti.
        if(!mUpdateChecked) {
            updateClienti();
        }
        // Banners are fetched again on every resume, whether or not the update chain has run.
        updateBanners();

    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);

        // Stops the pending wait so that no banner change is triggered while the activity is
        // paused.
        if(mBannerTask != null && !mBannerTask.isCancelled()){
            mBannerTask.cancel(true);
        }
        super.onPause();
    }

    private void setupButtons() {
        // Each tile view must contain a child with id image, which receives the tile's drawable.
        setupButton(R.id.b4, R.drawable.sec_contenitori_stradali);
        setupButton(R.id.b3, R.drawable.sec_isole_ecologiche);
        setupButton(R.id.b6, R.drawable.sec_prenota_ritiri);
        setupButton(R.id.b9, R.drawable.sec_registrati);
        setupButton(R.id.b7, R.drawable.sec_obsatix_zona);
        setupButton(R.id.b1, R.drawable.sec_dove);
        setupButton(R.id.b8, R.drawable.sec_news);
        setupButton(R.id.b2, R.drawable.sec_calendario);
    }

    private void setupButton(int id, int image)
    {
        View parentView = findViewById(id);
        ImageView imageView = parentView.findViewById(R.id.image);
        imageView.setImageResource(image);
        parentView.setOnClickListener(this);
    }



    /**
     * Mostra un progress dialog
     * @param layout layout del contenuto del dialog
     */
    private void showProgressDialog(int layout) {
        // Closing the previous dialog first keeps a replaced dialog from staying on screen with no
        // reference left to dismiss it.
        dismissProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(getLayoutInflater().inflate(layout, null));
        // Not cancelable, so the user cannot close it while a step runs; only
        // dismissProgressDialog removes it.
        builder.setCancelable(false);
        mProgressDialog = builder.create();
        mProgressDialog.show();
    }

    /**
     * dismmissione il progress dialog
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * A null listener makes Ok simply close the alert.
     */
    private void showAlertDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("Ok", listener)
                .create()
                .show();
    }



    /**
     * First step of the update chain. It sends the md5 of the cached clienti; on success,
     * updateCacheStatus calls back when the data are out of date, and the result is stored with
     * its related classes before the chain continues. A not-modified reply continues directly, and
     * a failure continues only when an earlier cache exists.
     */
    private void updateClienti() {
        Log.i(TAG, "updateClienti");
        showProgressDialog(R.layout.alert_progress);
        final String md5 = CacheManager.getCacheStatus(this, "clienti");
        ServiceInterface.getClienti(ActivityMain.this, AppConsts.IDENTE, md5, new RunnableResponse<String>() {

            @Override
            public void success(final String result) {
                super.success(result);
                CacheManager.updateCacheStatus(ActivityMain.this, "clienti", result, new RunnableCacheFile() {
                    @Override
                    public boolean onCacheOutOfDate(String data) {
                        DataManager.getInstance().add(ActivityMain.this, result,
                                Cliente.class, Arrays.asList(Cliente.class, Via.class, RifiutoContenitore.class));
                        // Calling nextStep from inside the callback makes the next step start only
                        // after this data has been stored.
                        nextStep();
                        return true;
                    }
                });
            }

            @Override
            public void notModified() {
                super.notModified();
                nextStep();
            }

            @Override
            public void failure(int code, String error) {
                // With no cached data, for example on a first run with no network, the error is
                // shown and the chain stops; with an earlier md5 the step is skipped and the old
                // data are used.
                if(TextUtils.isEmpty(md5)) {
                    showAlertDialog("Errore", error, null);
                    dismissProgressDialog();
                }
                else {
                    nextStep();
                }
            }

            // Closes this step's dialog before updateAree opens its own.
            private void nextStep()
            {
                dismissProgressDialog();

                updateAree();
            }
        });


    }

    /**
     * Second step, with the same pattern: it stores aree together with schedules, schedule details
     * and containers, then continues to updateConferimenti.
     */
    private void updateAree() {
        Log.i(TAG,"updateAree");
        showProgressDialog(R.layout.alert_progress);
        final String md5 = CacheManager.getCacheStatus(this, "aree");
        ServiceInterface.getAree(ActivityMain.this, AppConsts.IDENTE, md5, new RunnableResponse<String>() {

            @Override
            public void success(final String result) {
                super.success(result);
                CacheManager.updateCacheStatus(ActivityMain.this, "aree", result, new RunnableCacheFile() {
                    @Override
                    public boolean onCacheOutOfDate(String data) {
                        DataManager.getInstance().add(ActivityMain.this, result,
                                Area.class,
                                Arrays.asList(Area.class, Orario.class, DettaglioOrarioArea.class, Contenitore.class));
                        nextStep();
                        return true;
                    }
                });
            }

            @Override
            public void notModified() {
                super.notModified();
                nextStep();
            }

            @Override
            public void failure(int code, String error) {
                if(TextUtils.isEmpty(md5)) {
                    showAlertDialog("Errore", error, null);
                    dismissProgressDialog();
                }
                else {
                    nextStep();
                }
            }

            private void nextStep()
            {
                dismissProgressDialog();

                updateConferimenti();
            }
        });

    }

    /**
     * Final step, with the same pattern for conferimenti and their waste types.
     */
    private void updateConferimenti() {
        showProgressDialog(R.layout.alert_progress);
        final String md5 = CacheManager.getCacheStatus(this, "conferimenti");
        ServiceInterface.getConferimenti(ActivityMain.this, AppConsts.IDENTE, md5, new RunnableResponse<String>() {

            @Override
            public void success(final String result) {
                super.success(result);
                CacheManager.updateCacheStatus(ActivityMain.this, "conferimenti", result, new RunnableCacheFile() {
                    @Override
                    public boolean onCacheOutOfDate(String data) {
                        DataManager.getInstance().add(ActivityMain.this, result,
                                Conferimento.class,
                                Arrays.asList(Conferimento.class, RifiutoConferimento.class));
                        nextStep();
                        return true;
                    }
                });
            }

            @Override
            public void notModified() {
                super.notModified();
                nextStep();
            }

            @Override
            public void failure(int code, String error) {
                if(TextUtils.isEmpty(md5)) {
                    showAlertDialog("Errore", error, null);
                    dismissProgressDialog();
                }
                else {
                    nextStep();
                }
            }

            private void nextStep()
            {
                dismissProgressDialog();
                // Only the completion of this last step marks the chain done and starts the top
                // flipper.
                mUpdateChecked = true;
                mViewFlipper.startFlipping();
            }
        });

    }


    /**
     * Opens the given screen with an explicit intent that carries no extras.
     */
    private void go(Class cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
    }


    //region OnCreateOptionsMenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu item is handled here, so every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Events
    @Override
    public void onClick(View v) {
        // Maps each tile id to its screen; any other id is ignored.
        switch(v.getId())
        {
            case R.id.b1:
                go(ActivityDoveLoButto.class);
                break;

            case R.id.b2:
                go(ActivityCalendario.class);
                break;

            case R.id.b3:
                go(ActivityIsoleEcologiche.class);
                break;

            case R.id.b4:
                go(ActivityContenitoriStradali.class);
                break;

            case R.id.b5:
                go(ActivityAreaRiservata.class);
                break;

            case R.id.b6:
                go(ActivitySportelli.class);
                break;

            case R.id.b7:
                go(ActivityZona.class);
                break;

            case R.id.b8:
                go(ActivityNews.class);
                break;

            case R.id.b9:
                go(ActivityOpzioni.class);
                break;

            default:
                break;
        }

    }
    //endregion

    //region SwipeGestureDetector
    class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * A right-to-left fling shows the next view and a left-to-right fling the previous one.
         * For example, x going from 400 to 250 at velocity -600 gives 150 > 120 and 600 > 200, so
         * it moves next. The slide animations replace the fades, and with them the counting
         * listener, for all later flips. Any exception is printed and the method returns false.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Next screen animations
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
                    mViewFlipper.showNext();
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Previous screen animations
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_out));
                    mViewFlipper.showPrevious();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
    //endregion

    // region Banners
    private void updateBanners() {

        // The banner bar stays hidden until loadNextBanner shows an image.
        View bannerBottom = findViewById(R.id.bannerBottom);
        if(bannerBottom != null) {
            bannerBottom.setVisibility(View.GONE);
        }
        // Success replaces the list and restarts from the first banner and image; failure leaves
        // the bar hidden.
        ServiceInterface.getBanners(this, AppConsts.IDENTE, new RunnableResponse<ArrayList<Banner>>() {
            @Override
            public void success(ArrayList<Banner> response) {
                super.success(response);
                mBanners = response;
                mCurrentBannerIndex = 0;
                mCurrentBannerImageIndex = 0;
                loadNextBanner();
            }

            @Override
            public void failure(int code, String error) {
                super.failure(code, error);
            }
        });
    }

    /**
     * Asks for the number of news items after the stored "lastnews", only when one is stored. When
     * the count is above zero it shows an alert whose Ok opens the news screen.
     */
    private void getNewsNumber() {
        int lastNews = PreferencesManager.readInt(this, getPackageName() + "_profile", "lastnews", -1);
        if (lastNews != -1) {
            ServiceInterface.newsNumberFrom(this, AppConsts.IDENTE, lastNews, new RunnableResponse<Integer>() {
                @Override
                public void success(Integer n) {
                    super.success(n);
                    Log.i(TAG, "NewsNumber = "+n);
                    if(n > 0) {
                        showAlertDialog("News", "Ci sono "+n+" nuove news", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                go(ActivityNews.class);
                            }
                        });
                    }
                }

                @Override
                public void failure(int code, String error) {
                    super.failure(code, error);
                }
            });
        }

    }

    /**
     * Picks the banner by index modulo the banner count and the image by a post-incremented index
     * modulo that banner's image count. With 3 images, four calls show images 0, 1, 2, 0. It then
     * shows the bar, sets the click handler and schedules the next call. A banner with no images
     * makes the modulo throw, which is caught, so no further change is scheduled.
     */
    private void loadNextBanner() {
        try {
            if (mBanners == null || mBanners.size() == 0) {
                return;
            }
            final Banner banner = mBanners.get(mCurrentBannerIndex % mBanners.size());
            Banner.Immagine immagine = banner.Immagini.get(mCurrentBannerImageIndex++ % banner.Immagini.size());

            // With an empty URL only a warning is logged and the previous image stays.
            if(immagine.Url != null && immagine.Url.length() > 0) {

                Log.i(TAG, immagine.toString());

                ImageView img = findViewById(R.id.bannerBottomImage);
                Glide.with(this)
                        .load(immagine.Url)
                        .centerInside()
                        .into(img);
            }
            else {
                Log.w(TAG, "banner vuoto? "+banner);
            }

            View bannerBottom = findViewById(R.id.bannerBottom);
            if(bannerBottom != null) {
                bannerBottom.setVisibility(mBanners != null && mBanners.size() > 0 ? View.VISIBLE : View.GONE);
                bannerBottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (banner.LinkSito != null && !banner.LinkSito.isEmpty()) {
                            if (!banner.LinkSito.startsWith("http://") && !banner.LinkSito.startsWith("https://")) {
                                banner.LinkSito = String.format("http://%s", banner.LinkSito);
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.LinkSito));
                            startActivity(intent);
                        }
                    }
                });
            }


            // Cancelling a running wait keeps a single timer driving the rotation.
            if (mBannerTask != null && mBannerTask.getStatus() == AsyncTask.Status.RUNNING) {
                mBannerTask.cancel(true);
            }
            // passa al banner successivo dopo 20 secondi
            mBannerTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // cancel(true) interrupts this sleep; a cancelled task does not reach
                        // loadNextBanner.
                        Thread.sleep(20000);
                    } catch(InterruptedException ex){}

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    if(!isCancelled()) {
                        loadNextBanner();
                    }
                }
            };
            mBannerTask.execute();
        } catch(Exception ex)
        {
            // Exceptions are reported to Crashlytics and not rethrown.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }


    }
    // endregion
}
