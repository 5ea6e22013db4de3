/*
 * Stores a favourite company keyed by companyId, so there is one row per company; the Company
 * constructor starts it with an empty note and note timestamp.
 */
package com.torrorix.investtechapp.database.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.torrorix.investtechapp.home.models.Company

@Entity
data class Favorite(
    var companyName: String,
    @PrimaryKey var companyId: String,
    var ticker: String,
    var note: String = "",
    var noteTimestamp: String = ""
) {
    constructor(company: Company) : this(company.companyName, company.companyId, company.ticker)
}
