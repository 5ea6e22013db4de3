/*
 * Event reporting a subscribed product id with possibly null transaction details.
 */
package com.torrorix.investtechapp.home.events

import androidx.annotation.Keep
import com.anjlab.android.iab.v3.TransactionDetails

@Keep
data class InAppSubscribedEvent(val productId: String, val details: TransactionDetails?)
