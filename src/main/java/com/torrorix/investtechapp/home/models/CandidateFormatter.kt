/*
 * Turns the backend's change and evaluation strings into colours, signed text and arrow drawables.
 * changeColor and changeString read the sign through one helper, so they always agree on what
 * counts as up, down or flat.
 */
package com.torrorix.investtechapp.home.models

import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.utils.ColorUtils
import com.torrorix.investtechapp.utils.cleanNumber

/**
 * How a change and an evaluation code are shown: green up, red down, grey unchanged.
 */
object CandidateFormatter {

    /**
     * Returns the sign as -1, 0 or 1 after cleanNumber. Text that still fails to parse counts as
     * 0, so it gets the flat colour and no plus sign.
     */
    private fun sign(number: String) = cleanNumber(number).toFloatOrNull()?.compareTo(0f) ?: 0

    /**
     * The colour of a change; [highlight] gives the lighter tone, for dark backgrounds.
     */
    fun changeColor(changePct: String, highlight: Boolean = false): Int = ColorUtils.getColor(
        when (sign(changePct)) {
            // Only an exact 1 or -1 from sign() picks a coloured tone; anything else falls to
            // flat.
            1 -> if (highlight) R.color.change_up_light else R.color.change_up
            -1 -> if (highlight) R.color.change_down_light else R.color.change_down
            else -> R.color.change_flat
        }
    )

    /**
     * "+6.10 (+1.50%)": the change value, then the percentage in parentheses.
     */
    fun changeString(changePct: String, changeValue: String): String {
        // Only a positive number gains a '+', and a negative keeps its own '-'. The text itself is
        // left as given, so "-2.00" and "-0.80" give "-2.00 (-0.80%)".
        fun signed(number: String) = if (sign(number) > 0) "+$number" else number
        return "${signed(changeValue)} (${signed(changePct)}%)"
    }

    /**
     * The arrow of an evaluation code: "1" positive, "-1" negative, anything else neutral.
     */
    fun arrowResId(code: String): Int = when (code.trim()) {
        "1" -> R.drawable.ic_arrow_up
        "-1" -> R.drawable.ic_arrow_down
        else -> R.drawable.ic_arrow_flat
    }
}
