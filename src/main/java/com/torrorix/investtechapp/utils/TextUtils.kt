/*
 * Strips a number to its digits, minus signs and dots, e.g. "-2,300.5" becomes "-2300.5", and
 * parses HTML in legacy mode.
 */
package com.torrorix.investtechapp.utils

import androidx.core.text.HtmlCompat

/**
 * Keeps the digits, sign and decimal point of a number such as "+1.5%"
 */
fun cleanNumber(number: String): String = number.filter { it.isDigit() || it == '-' || it == '.' }

fun fromHtml(html: String): CharSequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
