/*
 * Stores one recent search per ticker; timestamp defaults to the creation time in milliseconds and
 * orders the history.
 */
package com.torrorix.investtechapp.database.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class RecentSearch(
    @PrimaryKey var ticker: String,
    var companyId: String,
    var countryCode: String,
    var companyName: String,
    var timestamp: Long = System.currentTimeMillis()
)
