/*
 * Reads the YouTube API key from the string resources through the application instance.
 */
package com.torrorix.investtechapp.utils

import com.torrorix.investtechapp.InvestTechApp
import com.torrorix.investtechapp.R

/** Keys for outside services, from the resources. The project ships none. */
object Keys {
    fun youtubeApiKey(): String = InvestTechApp.instance.getString(R.string.youtube_api_key)
}
