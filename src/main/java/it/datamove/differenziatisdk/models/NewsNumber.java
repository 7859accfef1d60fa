package it.datamove.differenziatisdk.models;

/**
 * Answer of newsNumberFrom: N is the number of news.
 */
public class NewsNumber {

    public int N;
}
