package it.datamove.differenziatisdk.models;

/**
 * Fill level record of one dispensing machine (distributoriRiempimento). Nothing in the app reads a field of it, so it
 * declares none: Gson parses the answer into it and leaves the rest out.
 */
public class RiempimentoDistributore {
}
