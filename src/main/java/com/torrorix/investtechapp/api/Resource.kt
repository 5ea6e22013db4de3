/*
 * Generic holder for a loaded value with its status, message and receipt time. error leaves data
 * null, while success stores an empty message and accepts an optional timestamp.
 */
package com.torrorix.investtechapp.api

import androidx.annotation.Keep

@Keep
data class Resource<T>(
    var status: ResourceStatus,
    var data: T?,
    var statusMessage: String?,
    var receivedMillis: Long = System.currentTimeMillis()
) {
    companion object {
        fun <T> error(msg: String): Resource<T> =
            Resource(ResourceStatus.ERROR, null, msg)

        fun <T> success(data: T, receivedMillis: Long = System.currentTimeMillis()): Resource<T> =
            Resource(ResourceStatus.SUCCESS, data, "", receivedMillis)
    }
}
