/*
 * Realm model for one record keyed by IDCliente, linking a list of Via and a list of
 * RifiutoContenitore. Of the stored fields only RifiutiContenitori has a setter, so the others can
 * only be read through these accessors.
 */
package it.datamove.obsatix.realmobjects;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class Cliente extends RealmObject {

    @PrimaryKey
    private int IDCliente;
    private String RagioneSociale;
    private String Provincia;
    private String Localita;
    private RealmList<Via> Vie;
    private RealmList<RifiutoContenitore> RifiutiContenitori;
    private boolean ServizioIngombranti;


    public Cliente(){
    }

    public int getIDCliente() {
        return IDCliente;
    }

    public String getRagioneSociale() {
        return RagioneSociale;
    }

    public String getLocalita() {
        return Localita;
    }

    public String getProvincia() {
        return Provincia;
    }

    public RealmList<Via> getVie() {
        return Vie;
    }

    public RealmList<RifiutoContenitore> getRifiutiContenitori() {
        return RifiutiContenitori;
    }

    public void setRifiutiContenitori(RealmList<RifiutoContenitore> rifiutiContenitori) {
        RifiutiContenitori = rifiutiContenitori;
    }

    /**
     * Returns false for a Cliente whose flag was never set, the default for a primitive boolean.
     */
    public boolean getServizioIngombranti() {
        return ServizioIngombranti;
    }

}
