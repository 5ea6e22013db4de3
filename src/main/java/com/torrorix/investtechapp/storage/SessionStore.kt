/*
 * Holds a counter that screens compare with the one they loaded under, and forces AppSession's
 * store to be written to disk at once.
 */
package com.torrorix.investtechapp.storage

import com.torrorix.investtechapp.AppSession

/**
 * The session of the web login and the purchases, kept in AppSession's store.
 */
object SessionStore {

    /** Counts clear() calls; data loaded before the last one is loaded again when next shown. */
    @Volatile
    var generation = 0
        private set

    /** Writes the session to disk now, so that a job started in a new process finds it. */
    fun save() {
        // commit() writes before it returns, unlike apply(), so the data is on disk when save()
        // ends.
        AppSession.store.edit().commit()
    }

    /** Drops the data loaded under the previous session, so that screens load it again. */
    fun clear() {
        generation++
    }
}
