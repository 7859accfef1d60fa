/*
 * Plain data holder that pairs an image string with a description text.
 */
package it.datamove.obsatix;

public class IconaServizio {
    public String img;
    public String descrizione;
}
