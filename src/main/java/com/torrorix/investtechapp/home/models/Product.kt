/*
 * Pairs a product's fixed title, description and SKU with store data that is filled in later. Only
 * the constructor fields take part in data-class equality and copy.
 */
package com.torrorix.investtechapp.home.models

import androidx.annotation.Keep
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails

/**
 * A subscription product of the subscriptions tab; the store fields stay empty until SKU details
 * arrive.
 */
@Keep
data class Product(val titleRes: Int, var description: String, val sku: String) {
    var skuDetails: SkuDetails? = null
    var transactionDetails: TransactionDetails? = null
    var isSubscribed: Boolean = false
    var price: String = ""
    var subsDetail: String = ""
}
