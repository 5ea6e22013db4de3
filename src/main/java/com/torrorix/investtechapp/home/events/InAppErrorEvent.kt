/*
 * Event pairing an in-app billing error code with its optional cause.
 */
package com.torrorix.investtechapp.home.events

import androidx.annotation.Keep

@Keep
data class InAppErrorEvent(val errorCode: Int, val error: Throwable?)
