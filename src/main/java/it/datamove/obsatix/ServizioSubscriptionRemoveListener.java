/*
 * Callback that receives the ServizioSubscription that is to be removed.
 */
package it.datamove.obsatix;

import it.datamove.differenziatisdk.models.ServizioSubscription;

public interface ServizioSubscriptionRemoveListener {
    void onServizioSubscriptionRemove(ServizioSubscription serviziosubscription);
}
