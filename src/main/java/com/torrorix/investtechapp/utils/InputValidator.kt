/*
 * Validates e-mail addresses, opens the web page screen and builds the unlock-all savings text
 * from three prices.
 */
package com.torrorix.investtechapp.utils

import android.app.Activity
import android.util.Patterns
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.WebActivity
import org.jetbrains.anko.startActivity
import kotlin.math.roundToInt

object InputValidator {
    /**
     * Percent saved by the unlock-all price against the other two prices together; empty when
     * they are not known.
     */
    fun savingsPercent(first: Float, second: Float, unlockAll: Float): String =
            if (first + second <= 0f) "" else ((first + second - unlockAll) / (first + second) * 100).roundToInt().toString()

    /**
     * The platform's e-mail pattern must match the whole text, so surrounding spaces fail.
     */
    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Starts WebActivity with the title and url as its "title" and "url" extras.
     */
    fun openWebPage(activity: Activity, title: String, url: String) =
            activity.startActivity<WebActivity>("title" to title, "url" to url)

    /**
     * With 4.99 and 4.99 for the two and 7.99 for unlock-all, savingsPercent gives (9.98 - 7.99) /
     * 9.98 * 100 = 19.9, rounded to "20", which fills the template; a total of zero or less leaves
     * the number empty.
     */
    fun formatUnlockAllDescription(first: Float, second: Float, unlockAll: Float): String =
            String.format(ResourceUtils.getString(R.string.unlock_all_store_desc_template), savingsPercent(first, second, unlockAll))
}
