/*
 * Maps a detail JSON object into nested objects through Gson. The top level carries Superfici,
 * Contenitori and Dispositivi lists, and each element is bound by the @SerializedName keys of its
 * own inner class. Contenitore wraps a ContenitoreDettaglio, which in turn holds a Posizione and a
 * Tipologia. A key absent from the JSON leaves its field at the Java default (0, false or null),
 * so a missing list comes back null from its getter rather than empty.
 */
package it.obsatix.areariservata.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DettaglioUtenzaResponse implements Serializable {

    /**
     * One element of the Superfici array. Superficie and PagantePerc are read as ints, so a JSON
     * value such as 12.5 makes Gson fail with a syntax error instead of rounding.
     */
    public class Superficie implements Serializable {

        @SerializedName("DescrizioneTipo")
        private String descrizioneTipo;

        @SerializedName("Descrizione")
        private String descrizione;

        @SerializedName("Superficie")
        private int superficie;

        @SerializedName("PagantePerc")
        private int pagantePerc;

        public String getDescrizioneTipo() {
            return descrizioneTipo;
        }

        public String getDescrizione() {
            return descrizione;
        }

        public int getSuperficie() {
            return superficie;
        }

        public int getPagantePerc() {
            return pagantePerc;
        }
    }

    /**
     * One element of Contenitori: association data plus the nested Contenitore object, which lands
     * in dettaglio; Blacklist defaults to false when absent.
     */
    public class Contenitore implements Serializable {

        @SerializedName("Id")
        private int id;

        @SerializedName("Blacklist")
        private boolean blacklist;

        @SerializedName("DataAssociazione")
        private String dataAssociazione;

        /**
         * The JSON key Contenitore maps to the field named dettaglio, so getDettaglio is the way
         * to reach it.
         */
        @SerializedName("Contenitore")
        private ContenitoreDettaglio dettaglio;

        public ContenitoreDettaglio getDettaglio() {
            return dettaglio;
        }

        public String getDataAssociazione() {
            return dataAssociazione;
        }

        /**
         * Object sent under the Contenitore key; IdFile is an int that defaults to 0 when absent.
         */
        public class ContenitoreDettaglio implements Serializable {

            @SerializedName("Id")
            private int id;

            @SerializedName("Codice")
            private String codice;

            @SerializedName("Matricola")
            private String matricola;

            @SerializedName("Tag")
            private String tag;

            @SerializedName("Descrizione")
            private String descrizione;

            @SerializedName("IdFile")
            private int idFile;

            @SerializedName("Posizione")
            private Posizione posizione;

            @SerializedName("Tipologia")
            private Tipologia tipologia;

            public String getCodice() {
                return codice;
            }

            public String getMatricola() {
                return matricola;
            }

            public String getTag() {
                return tag;
            }

            public String getDescrizione() {
                return descrizione;
            }

            public int getIdFile() {
                return idFile;
            }

            public Posizione getPosizione() {
                return posizione;
            }

            /**
             * The only setter in this tree; it lets IdFile be replaced after parsing.
             */
            public void setIdFile(int id) {
                this.idFile = id;
            }

            /**
             * Its fields are private and have no getters, so only code inside the enclosing
             * classes can read them.
             */
            public class Tipologia implements Serializable {

                @SerializedName("Id")
                private int id;

                @SerializedName("Codice")
                private String codice;

                @SerializedName("Colore")
                private String colore;

                @SerializedName("Descrizione")
                private String descrizione;
            }

            /**
             * Coordinates are doubles. With no Posizione key, getPosizione returns null; with the
             * object present but a coordinate absent, that coordinate reads 0.0.
             */
            public class Posizione implements Serializable {

                @SerializedName("Latitude")
                private double latitude;

                @SerializedName("Longitude")
                private double longitude;

                public double getLongitude() {
                    return longitude;
                }

                public double getLatitude() {
                    return latitude;
                }
            }
        }
    }

    /**
     * One element of Dispositivi; the two dates stay strings exactly as sent, and Revocato
     * defaults to false.
     */
    public class Dispositivo implements  Serializable {

        @SerializedName("Id")
        private int id;

        @SerializedName("Codice")
        private String codice;

        @SerializedName("Tipo")
        private DispositivoTipo tipo;

        @SerializedName("DataAttivazione")
        private String dataAttivazione;

        @SerializedName("DataDisattivazione")
        private String dataDisattivazione;

        @SerializedName("Revocato")
        private boolean revocato;

        public int getId() {
            return id;
        }

        public String getCodice() {
            return codice;
        }

        public DispositivoTipo getTipo() {
            return tipo;
        }

        public String getDataAttivazione() {
            return dataAttivazione;
        }

        public String getDataDisattivazione() {
            return dataDisattivazione;
        }

        public boolean isRevocato() {
            return revocato;
        }

        /**
         * Private, so callers of getTipo receive the object but cannot name its type outside
         * DettaglioUtenzaResponse.
         */
        private class DispositivoTipo implements Serializable {

            @SerializedName("Id")
            private int id;

            @SerializedName("Descrizione")
            private String descrizione;

            public int getId() {
                return id;
            }

            public String getDescrizione() {
                return descrizione;
            }
        }
    }

    @SerializedName("Id")
    private int id;

    @SerializedName("Codice")
    private String codice;

    @SerializedName("Superfici")
    private ArrayList<Superficie> superfici;

    @SerializedName("Contenitori")
    private ArrayList<Contenitore> contenitori;

    @SerializedName("Dispositivi")
    private ArrayList<Dispositivo> dispositivi;

    public ArrayList<Superficie> getSuperfici() {
        return superfici;
    }

    public ArrayList<Contenitore> getContenitori() {
        return contenitori;
    }

    public ArrayList<Dispositivo> getDispositivi() {
        return dispositivi;
    }
}
