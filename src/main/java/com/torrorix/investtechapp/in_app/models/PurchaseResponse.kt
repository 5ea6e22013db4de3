package com.torrorix.investtechapp.in_app.models

import androidx.annotation.Keep

/**
 * The purchase JSON of a store transaction; only the state is read (2 marks a trial).
 */
@Keep
data class PurchaseResponse(val purchaseState: Int = 0)
