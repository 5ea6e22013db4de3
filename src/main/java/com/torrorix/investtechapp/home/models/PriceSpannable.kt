/*
 * Appends the price, the change and the date, each with its own colour span. The size and bold
 * spans on the price run from 0 to the length reached so far, and only the trailing date is then
 * shrunk.
 */
package com.torrorix.investtechapp.home.models

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.torrorix.investtechapp.utils.cleanNumber

/**
 * "closePrice  +1.5%  priceDate": the price in [color] at [textSize] px (bold if [bold]), the change
 * in its up/down colour ([bold] also marks a dark background), the date smaller.
 */
fun buildPriceSpannable(
    context: Context?,
    textSize: Int,
    closePrice: String,
    changePct: String,
    priceDate: String,
    color: Int,
    bold: Boolean
): SpannableStringBuilder {
    // Change text that fails to parse is shown as 0. Its colour still comes from the raw string,
    // which changeColor also treats as flat.
    val pct = cleanNumber(changePct).toFloatOrNull() ?: 0f
    val builder = SpannableStringBuilder()
    builder.append(closePrice, ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    // At this point the builder holds only the price, so this span covers just the price.
    builder.setSpan(AbsoluteSizeSpan(textSize), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    if (bold) builder.setSpan(StyleSpan(Typeface.BOLD), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    builder.append("  ")
    // The shown change is the parsed float, not the raw text, so "1.50" appears as "+1.5%" and
    // "-0.80" as "-0.8%".
    builder.append(if (pct > 0) "+$pct%" else "$pct%", ForegroundColorSpan(CandidateFormatter.changeColor(changePct, bold)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    builder.append("  ")
    builder.append(priceDate, ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    // The span starts at the date's first character and covers only the date, while the two-space
    // gaps keep the default size. 4/5 uses integer math, so 15 px becomes 12.
    builder.setSpan(AbsoluteSizeSpan(textSize * 4 / 5), builder.length - priceDate.length, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return builder
}
