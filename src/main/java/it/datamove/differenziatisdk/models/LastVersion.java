package it.datamove.differenziatisdk.models;

/**
 * The app's latest version record (lastVersion). Nothing in the app reads a field of it, so it
 * declares none: Gson parses the answer into it and leaves the rest out.
 */
public class LastVersion {
}
