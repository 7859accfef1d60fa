/*
 * Initializes Realm once when the process starts and installs DataManager's configuration as the
 * default, so default Realm instances use the same schema version and migration policy.
 */
package it.datamove.obsatix;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import io.realm.Realm;

public class ObsatixApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Realm.init(this);
        Realm.setDefaultConfiguration(DataManager.realmConfiguration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
