package it.obsatix.areariservata.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gives ArrayList<Utenza> a concrete class so Gson can read a top-level JSON array of Utenza into
 * it.
 */
public class RicercaUtenzeResponse extends ArrayList<Utenza> implements Serializable {
}
