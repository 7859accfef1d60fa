/*
 * Builds the display text for one detail row of an area, with TipoDettaglio marking the kind of
 * row. Each constructor fills mDescrizione from a plain string, a date period or an address block,
 * or fills mOrario with HTML-like markup built from a list of Orario periods. Dates and times
 * arrive as "yyyy-MM-dd'T'HH:mm:ss" strings, and the shared static formatters turn them into
 * Italian day-month-year text or HH:mm times.
 */
package it.datamove.obsatix;

import io.realm.RealmList;

import it.datamove.obsatix.realmobjects.DettaglioOrarioArea;
import it.datamove.obsatix.realmobjects.Orario;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DettaglioArea {

    public enum TipoDettaglio {Periodo , Dettaglio, Rifiuti, Note}

    public String mDescrizione;
    public TipoDettaglio mTipoDettaglio;

    public String mOrario = "";

    /**
     * Input format for every date and time string; times of day also arrive as full timestamps, of
     * which only HH:mm is shown.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    static SimpleDateFormat dateFormatPeriodo = new SimpleDateFormat("d MMMM yyyy", Locale.ITALIAN);
    static SimpleDateFormat dateFormatOrario = new SimpleDateFormat("HH:mm", Locale.ITALIAN);

    public DettaglioArea(String desc,TipoDettaglio type) {
        mDescrizione = desc;
        mTipoDettaglio = type;
    }

    /**
     * mDescrizione becomes "Dal <day month year> al <day month year>", or null if either string
     * fails to parse.
     */
    public DettaglioArea(String dal, String al, TipoDettaglio type) {

        mDescrizione = formatPeriodo(dal, al);
        mTipoDettaglio = type;
    }

    /**
     * Address lines are separated by newlines, and the Tel line is added only when telefono is
     * non-empty.
     */
    public DettaglioArea(String indirizzo, String localita, String cap, String telefono, TipoDettaglio type) {

        mDescrizione = indirizzo + "\n" +
                localita + "\n" +
                "CAP " + cap +
                ((telefono != null && telefono.length() > 0) ? ("\nTel " + telefono) : "");
        mTipoDettaglio = type;
    }

    /**
     * For each Orario, appends an optional bold description, a bold period line, then its day
     * lines in italics joined by <br/>. Blocks are separated by two <br/>, with none after the
     * last.
     */
    public DettaglioArea(List<Orario> listOrari, TipoDettaglio type) {
        mTipoDettaglio = type;
        for (Orario orario : listOrari) {


            if (orario.getDescrizione() != null && !orario.getDescrizione().isEmpty()) {
                mOrario += "<b>" + orario.getDescrizione() + "</b><br/>";
            }
            mOrario += "<b>" + formatPeriodo(orario.getDataInizio(), orario.getDataFine()) + "</b><br/>";
            RealmList<DettaglioOrarioArea> dettaglioOrario = orario.getDettagliOrarioArea();
            for (int i=0;i<dettaglioOrario.size(); i++){
                DettaglioOrarioArea dettaglioOrarioArea = dettaglioOrario.get(i);
                mOrario += "<i>" + formatOrario(dettaglioOrarioArea) + "</i>";
                if (i < dettaglioOrario.size() -1)
                    mOrario += "<br/>";
            }
            if (!orario.equals(listOrari.get(listOrari.size() -1)))
                mOrario += "<br/><br/>";
        }
    }

    /**
     * Appends one plain-text line ending in a newline, unlike the HTML markup built by the list
     * constructor.
     */
    public void addOrario(DettaglioOrarioArea dettaglioOrarioArea) {
        mOrario += formatOrario(dettaglioOrarioArea) + "\n";
    }

    private static String formatPeriodo(String dataInizio, String dataFine) {
        try {
            return "Dal " + dateFormatPeriodo.format(dateFormat.parse(dataInizio)) + " al " + dateFormatPeriodo.format(dateFormat.parse(dataFine));
        } catch (ParseException x) {
            x.printStackTrace();
            return null;
        }
    }

    /**
     * Starts from the day name. When morning and afternoon openings are both set and the morning
     * closing equals the afternoon opening, the two ranges merge into one: 08:00–12:00 plus
     * 12:00–18:00 prints "<giorno> 08:00 - 18:00". Otherwise each range that is set is printed,
     * joined by " e". Returns null if any time fails to parse.
     */
    private static String formatOrario(DettaglioOrarioArea orario) {
        try {
            String t = orario.getGiorno();
            if (isValidString(orario.getOraAperturaMattino()) && isValidString(orario.getOraAperturaPomeriggio()) && orario.getOraChiusuraMattino().equals(orario.getOraAperturaPomeriggio())  ) {
                t += " " + dateFormatOrario.format(dateFormat.parse(orario.getOraAperturaMattino())) +" - " +  dateFormatOrario.format(dateFormat.parse(orario.getOraChiusuraPomeriggio()));
            } else {
                if (isValidString(orario.getOraAperturaMattino())) {
                    t += " " + dateFormatOrario.format(dateFormat.parse(orario.getOraAperturaMattino()));
                    t +=  " - " + dateFormatOrario.format(dateFormat.parse(orario.getOraChiusuraMattino()));
                }
                if (isValidString(orario.getOraAperturaMattino()) && isValidString(orario.getOraAperturaPomeriggio()))
                    t += " e";
                if (isValidString(orario.getOraAperturaPomeriggio())) {
                    t += " " + dateFormatOrario.format(dateFormat.parse(orario.getOraAperturaPomeriggio()));
                    t += " - " + dateFormatOrario.format(dateFormat.parse(orario.getOraChiusuraPomeriggio()));
                }
            }
            return t;
        } catch (ParseException x) {
            x.printStackTrace();
            return null;
        }

    }

    /**
     * Null or empty strings count as not set.
     */
    private static boolean isValidString(String t) {
        return t != null && t.length() > 0;
    }
}
