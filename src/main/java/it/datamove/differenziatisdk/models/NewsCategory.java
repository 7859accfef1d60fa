package it.datamove.differenziatisdk.models;

/**
 * A category of news, as listed by categorie.
 */
public class NewsCategory {

    public int IDCategoriaNews;
    public String Descrizione;
}
