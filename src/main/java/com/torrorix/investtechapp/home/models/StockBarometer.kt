package com.torrorix.investtechapp.home.models

import androidx.annotation.Keep

/**
 * The stock barometer of the home data; the home tab shows only its section title.
 */
@Keep
class StockBarometer
