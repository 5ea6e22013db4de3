/*
 * Formats dates in the default locale's medium style, from "yyyy-MM-dd" text or from epoch
 * milliseconds; null milliseconds give an empty string.
 */
package com.torrorix.investtechapp.utils

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates as the user reads them
 */
object DateUtils {
    /**
     * A date such as "2021-03-05" (any time after it is ignored); text in another form is
     * returned as it is.
     */
    fun formatDate(date: String): String = try {
        // The date is taken as midnight in the default time zone, the zone the formatter also
        // uses, so the day shown stays the same.
        formatDate(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)!!.time)
    } catch (e: ParseException) {
        date
    }

    /**
     * Medium style follows the default locale, e.g. "Mar 5, 2021" in US English.
     */
    fun formatDate(timeMillis: Long): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(timeMillis))
}

fun formatDate(timeMillis: Long?): String = timeMillis?.let { DateUtils.formatDate(it) } ?: ""
