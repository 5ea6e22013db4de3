/*
 * Event carrying loaded SKU details plus transaction details keyed by a string, each value
 * possibly null.
 */
package com.torrorix.investtechapp.home.events

import androidx.annotation.Keep
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails

@Keep
data class SkuDetailEvent(
    val skuDetailsList: List<SkuDetails>,
    val transactionDetailsList: Map<String, TransactionDetails?>
)
