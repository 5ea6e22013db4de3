/*
 * Bridges the subscription handler's LiveData to the event bus. Each non-null SKU detail list is
 * filtered, mapped by SKU through the handler, and posted as one SkuDetailEvent that carries both
 * the list and the map. A null list posts nothing.
 */
package com.torrorix.investtechapp

import androidx.lifecycle.Observer
import com.torrorix.investtechapp.home.events.SkuDetailEvent
import com.torrorix.investtechapp.in_app.SubscriptionHandler
import com.torrorix.investtechapp.utils.EventBus
import com.anjlab.android.iab.v3.SkuDetails

class SkuDetailsObserver(private val subscriptionHandler: SubscriptionHandler) : Observer<List<SkuDetails>?> {
    override fun onChanged(skuDetailsList: List<SkuDetails>?) {
        skuDetailsList?.let { details ->
            val skuList = SubscriptionHandler.utils.filterSkuDetails(details)
            // map the sku details by sku
            val mapOfDetails = subscriptionHandler.buildSkuDetailsMap(skuList)

            EventBus.post(SkuDetailEvent(skuList, mapOfDetails))
        }
    }
}
