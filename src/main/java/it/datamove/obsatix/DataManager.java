/*
 * Singleton gateway to the local Realm database: add replaces whole classes of records from a JSON
 * payload inside one transaction, and the read and search methods look up Cliente, Via, Area,
 * Conferimento and rifiuto records by id or name. Every method opens a Realm from the shared
 * realmConfiguration, which ObsatixApplication also installs as the default, so the schema version
 * and delete-on-migration policy hold across the app. Some methods return live Realm results or
 * objects, while readVie and readVia return detached copies that can be changed freely. readAree
 * can also keep only areas near a location and sort them by distance.
 */
package it.datamove.obsatix;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import it.datamove.obsatix.realmobjects.Area;
import it.datamove.obsatix.realmobjects.Cliente;
import it.datamove.obsatix.realmobjects.Conferimento;
import it.datamove.obsatix.realmobjects.Contenitore;
import it.datamove.obsatix.realmobjects.RifiutoArea;
import it.datamove.obsatix.realmobjects.RifiutoContenitore;
import it.datamove.obsatix.realmobjects.Via;
import it.pelnorel.location.LocationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataManager {

    private static final String TAG = "DataManager";

    private static DataManager mInstance;
    /**
     * Schema version; because the configuration deletes the database when a migration is needed,
     * raising it discards all stored data, which must then be reloaded through add.
     */
    public static final int VERSION = 7;
    public static RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().schemaVersion(VERSION).deleteRealmIfMigrationNeeded().build();

    /**
     * Creates the single instance on the first call and returns it afterwards.
     */
    public static DataManager getInstance() {
        if (mInstance == null) mInstance = new DataManager();
        return mInstance;
    }

    /**
     * Inside one transaction, deletes every record of each class in classesToClear and then
     * inserts rootClass objects parsed from the JSON array, so other readers see either the old
     * data or the new data after commit. With an empty classesToClear nothing is deleted and the
     * parsed objects are added to what is already stored.
     */
    public void add(Context context, @NonNull String json, Class<? extends RealmObject> rootClass, @NonNull List<Class<? extends RealmObject>> classesToClear) {
        Realm realm = Realm.getInstance(realmConfiguration);

        realm.beginTransaction();

        for (Class<? extends RealmObject> clearClass : classesToClear) {
            RealmResults<? extends RealmObject> clearResult = realm.where(clearClass).findAll();
            clearResult.deleteAllFromRealm();
        }

        realm.createAllFromJson(rootClass, json);

        realm.commitTransaction();
    }

    /**
     * Reports whether any Cliente records exist, which tells whether data has been loaded into the
     * current schema; after a schema bump wipes the database this returns false.
     */
    public boolean checkMigration(Context context) {
        Realm realm = Realm.getInstance(realmConfiguration);
        return readAllClienti(context).size() != 0;
    }

    /**
     * Returns detached copies of the Cliente's Via records, or null when no Cliente has that id. A
     * Via whose Descrizione list is null or empty yields one copy. Otherwise it yields one copy
     * per entry, with that entry as Zona ("*" becomes a null Zona) and the duplicate flag set; for
     * example, Descrizione ["A", "*"] gives two entries, one with Zona "A" and one with Zona null.
     * With soloInServizio, any Via not in service is skipped.
     */
    @Nullable
    public List<Via> readVie(Context context, int idCliente, boolean soloInServizio) {
        Realm realm = Realm.getInstance(realmConfiguration);
        RealmQuery<Cliente> query = realm.where(Cliente.class);
        query.equalTo("IDCliente", idCliente);

        Cliente cliente = query.findFirst();
        if (cliente == null) return null;

        List<Via> vie = new ArrayList<>();
        for (Via via : cliente.getVie()) {
            if (soloInServizio && !via.getInServizio()) continue;
            if (via.getDescrizione() == null || via.getDescrizione().size() == 0) {
                vie.add(realm.copyFromRealm(via));
                continue;
            }
            for (String zona : via.getDescrizione()) {
                Via other = realm.copyFromRealm(via);
                if (zona.equals("*")) zona = null;
                other.setZona(zona);
                other.setDuplicate(true);
                vie.add(other);
            }
        }


        return vie;
    }

    /**
     * Returns live results for all Cliente records; an empty list means no data has been loaded
     * yet.
     */
    public List<Cliente> readAllClienti(Context context) {
        Realm realm = Realm.getInstance(realmConfiguration);
        return realm.where(Cliente.class).findAll();
    }

    /**
     * Only Cliente records whose ServizioIngombranti flag equals the argument.
     */
    public List<Cliente> readAllClienti(Context context, boolean servizioIngombranti) {
        Realm realm = Realm.getInstance(realmConfiguration);
        RealmQuery<Cliente> query = realm.where(Cliente.class);
        query.equalTo("ServizioIngombranti", servizioIngombranti);
        return query.findAll();
    }

    /**
     * Returns the Cliente's own rifiuti-contenitori list, or null if no Cliente has that id.
     */
    @Nullable
    public List<RifiutoContenitore> readAllRifiutiContenitori(Context context, int idCliente) {
        Realm realm = Realm.getInstance(realmConfiguration);
        RealmQuery<Cliente> query = realm.where(Cliente.class);
        query.equalTo("IDCliente", idCliente);
        Cliente cliente = query.findFirst();
        if (cliente == null) return null;
        return cliente.getRifiutiContenitori();
    }

    public List<RifiutoArea> readAllRifiutiAree(Context context) {
        Realm realm = Realm.getInstance(realmConfiguration);
        return realm.where(RifiutoArea.class).findAll();
    }

    /**
     * Each filter argument equal to -1 is skipped, so -1 everywhere with a null location returns
     * every Area. idCategoriaRifiuto matches an Area if any of its Contenitori has that category.
     * When a location is given, the result becomes a plain list of the areas that have a container
     * closer than DISTANCE_NEARLY, sorted by that container's distance.
     */
    public List<Area> readAree(Context context, int idCliente, int idCategoriaRifiuto, int idTipologia, int idTipologiaEsclusa, @Nullable Location location) {
        Log.i(TAG, "readAree:" + idCliente + " | " + idCategoriaRifiuto);
        Realm realm = Realm.getInstance(realmConfiguration);
        RealmQuery<Area> query = realm.where(Area.class);
        if (idCliente != -1) {
            query.equalTo("IDCliente", idCliente);
        }
        if (idCategoriaRifiuto != -1) {
            query.equalTo("Contenitori.IDCategoriaRifiuto", idCategoriaRifiuto);
        }
        if (idTipologia != -1) {
            query.equalTo("IDTipologia", idTipologia);
        }
        if (idTipologiaEsclusa != -1) {
            query.notEqualTo("IDTipologia", idTipologiaEsclusa);
        }

        RealmResults<Area> aree = query.findAll();
        if (location != null) {
            List<Area> filtered = new ArrayList<>();
            List<Float> distances = new ArrayList<>();
            // The break records only the first container found in range for each area, so each
            // area appears once and that container's distance, not necessarily the nearest one's,
            // decides its place in the order.
            for (Area area : aree) {
                for (Contenitore contenitore : area.getContenitori()) {
                    float distance = LocationUtils.distFrom(location.getLatitude(), location.getLongitude(), contenitore.getLatitudine(), contenitore.getLongitudine());
                    if (distance < AppConsts.DISTANCE_NEARLY) {
                        distances.add(distance);
                        filtered.add(area);
                        break;
                    }
                }
            }
            // order the nearby areas by ascending distance
            for (int i =0;i<distances.size();i++) {
                // For each position i, any later smaller distance is swapped into i. Applying the
                // same swap to both lists keeps each distance paired with its area: distances
                // [800, 300, 500] become [300, 500, 800], and the areas move the same way.
                for (int f =i+1;f<distances.size();f++) {
                    if (distances.get(i) > distances.get(f)) {
                        Collections.swap(distances, i, f);
                        Collections.swap(filtered, i, f);
                    }
                }
            }
            return filtered;
        } else
            return aree;
    }

    /**
     * Live Area whose IDAreaRaccolta equals idArea, or null.
     */
    @Nullable
    public Area readArea(Context context, int idArea) {
        Realm realm = Realm.getInstance(realmConfiguration);
        RealmQuery<Area> query = realm.where(Area.class);
        query.equalTo("IDAreaRaccolta", idArea);
        return query.findFirst();
    }


    public List<Conferimento> readAllConferimenti(Context context) {
        Realm realm = Realm.getInstance(realmConfiguration);
        return realm.where(Conferimento.class).findAll();
    }

    /**
     * First live Conferimento with that IDModalitaConferimento, or null if there is none.
     */
    public Conferimento readConferimento(Context context, int idModalitaConferimento) {
        Realm realm = Realm.getInstance(realmConfiguration);
        RealmQuery<Conferimento> query = realm.where(Conferimento.class);
        query.equalTo("IDModalitaConferimento", idModalitaConferimento);
        return query.findFirst();
    }

    public Cliente readCliente(Context context, int idCliente) {
        Realm realm = Realm.getInstance(realmConfiguration);
        RealmQuery<Cliente> query = realm.where(Cliente.class);
        query.equalTo("IDCliente", idCliente);
        return query.findFirst();
    }

    /**
     * Returns a detached copy of the Via with that id, or null if there is none. If zona is one of
     * its Descrizione entries, the copy gets that Zona and the duplicate flag, matching one of the
     * entries readVie produces; otherwise zona is ignored and the plain copy is returned.
     */
    public Via readVia(Context context, int idVia, String zona) {
        Realm realm = Realm.getInstance(realmConfiguration);
        RealmQuery<Via> query = realm.where(Via.class);
        query.equalTo("IDVia", idVia);
        Via via = query.findFirst();
        if (via != null) via = realm.copyFromRealm(via);
        if (via != null && zona != null && via.getDescrizione() != null && via.getDescrizione().contains(zona)) {
            via.setZona(zona);
            via.setDuplicate(true);
        }
        return via;
    }

    /**
     * Case-insensitive exact match on Localita; returns the first match or null.
     */
    public Cliente searchCliente(Context context, String nomeCliente) {
        Realm realm = Realm.getInstance(realmConfiguration);
        RealmQuery<Cliente> query = realm.where(Cliente.class);
        query.equalTo("Localita", nomeCliente, Case.INSENSITIVE);
        return query.findFirst();
    }

    /**
     * Searches only the Vie of the given Cliente, comparing Nome while ignoring case, and returns
     * a live object rather than a copy. Any exception is printed and null is returned, so null can
     * mean no Cliente, no matching Via, or a failure.
     */
    public Via searchVia(Context context, int idCliente, String nomeVia) {

        Cliente cliente = null;
        try {
            Realm realm = Realm.getInstance(realmConfiguration);
            RealmQuery<Cliente> query = realm.where(Cliente.class);
            query.equalTo("IDCliente", idCliente);
            cliente = query.findFirst();
            if (cliente != null) {
                for (Via via : cliente.getVie()) {
                    if (via.getNome().equalsIgnoreCase(nomeVia)) {
                        return via;
                    }
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return null;
    }

}
