/*
 * Callback that receives the NewsSubscription to be removed.
 */
package it.datamove.obsatix;

import it.datamove.differenziatisdk.models.NewsSubscription;

public interface NewsSubscriptionRemoveListener {
    void onNewsSubscriptionRemove(NewsSubscription newsSubscription);
}
