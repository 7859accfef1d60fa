package it.datamove.differenziatisdk.models;

/**
 * Result of geocode (an address looked up by the server). Nothing in the app reads a field of it, so it
 * declares none: Gson parses the answer into it and leaves the rest out.
 */
public class Geocode {
}
