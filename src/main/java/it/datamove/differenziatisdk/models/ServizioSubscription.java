package it.datamove.differenziatisdk.models;

/**
 * A service-reminder subscription of this device. Id is what the unsubscribe calls take. The
 * list of subscriptions also uses plain instances of this class as section placeholders.
 */
public class ServizioSubscription {

    public String Id;

    public ServizioSubscription() {
    }
}
