/*
 * Outcome of a ResourceLiveData load: SUCCESS when the loader returned, ERROR when it threw.
 */
package com.torrorix.investtechapp.api

enum class ResourceStatus {
    SUCCESS,
    ERROR
}
