/*
 * Describes one purchasable subscription: title, pager pages, store product id and a mutable
 * price.
 */
package com.torrorix.investtechapp.in_app

import androidx.annotation.Keep

@Keep
data class SubscriptionItem(val titleRes: Int, val vpItems: List<VpItem>, val sku: String, var price: String) {
    @Keep
    data class VpItem(var description: String, val imageRes: Int)
}
