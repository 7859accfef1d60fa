package it.datamove.differenziatisdk.models;

import java.util.ArrayList;

/**
 * One day of the calendar, built by the app: the date text shared by its entries and the entries
 * of that day.
 */
public class CalendarioGiorno {

    public String data;
    public ArrayList<CalendarioGiornoSingolo> calendariSingoli = new ArrayList<>();

    @Override
    public String toString() {
        return "CalendarioGiorno{data=" + data + ", calendariSingoli=" + calendariSingoli + "}";
    }
}
