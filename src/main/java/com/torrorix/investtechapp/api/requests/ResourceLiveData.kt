/*
 * Each load gets a sequence number and the pair of SessionStore generation and selected market it
 * started for. Only the newest load may publish, and its pair decides whether later load(false)
 * calls can reuse it. Loads run on a shared daemon thread pool and reach observers through
 * postValue.
 */
package com.torrorix.investtechapp.api.requests

import androidx.lifecycle.MutableLiveData
import com.torrorix.investtechapp.api.Resource
import com.torrorix.investtechapp.api.ResourceStatus
import com.torrorix.investtechapp.api.selectedMarket
import com.torrorix.investtechapp.storage.SessionStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * A LiveData that loads its own [Resource]: [loader] runs on a background thread, and its result
 * is posted as Resource.success, or as Resource.error with the failure's message. The first
 * active observer starts a load; a successful result is kept until a refresh, until
 * SessionStore.clear() or until another market is chosen.
 */
open class ResourceLiveData<T>(private val loader: () -> T) : MutableLiveData<Resource<T>>() {

    /**
     * Number of the newest load; a finishing load publishes only if its number is still the
     * latest.
     */
    private val loads = AtomicInteger()

    /** The SessionStore generation and the market of the load that runs, or null. */
    @Volatile
    private var loadingIn: Pair<Int, String>? = null

    /** The SessionStore generation and the market of the last successful load, or null. */
    @Volatile
    private var loadedIn: Pair<Int, String>? = null

    override fun onActive() {
        super.onActive()
        load(false)
    }

    /**
     * Without [isRefresh], a load that runs, or else one that has succeeded, is reused when it is for
     * the current SessionStore generation and market. With it, or when the running load is for
     * another generation or market, the data is loaded again and the result of any earlier load
     * still running is dropped.
     */
    fun load(isRefresh: Boolean) {
        // For example, generation 3 and market "A" give (3, "A"). After SessionStore.clear()
        // changes the generation, or another market is chosen, the pair differs and a new load
        // starts.
        val session = SessionStore.generation to selectedMarket()
        // the value to come is the running load's, if one runs, else the last successful one's
        if (!isRefresh && (loadingIn ?: loadedIn) == session) return
        // Taken before starting, so any earlier load still in flight now loses.
        val current = loads.incrementAndGet()
        loadingIn = session
        executor.execute {
            val resource = try {
                Resource.success(loader())
            } catch (t: Throwable) {
                // An exception without a message gives its class name, such as "IOException".
                Resource.error<T>(t.message ?: t.javaClass.simpleName)
            }
            // A load overtaken by a newer one drops its result entirely, errors included.
            if (loads.get() == current) {
                // An error clears loadedIn, so the next activation or load(false) tries again.
                loadedIn = if (resource.status == ResourceStatus.SUCCESS) session else null
                loadingIn = null
                // postValue, because this runs off the main thread.
                postValue(resource)
            }
        }
    }

    companion object {
        /**
         * Creates threads as needed and reuses idle ones. Daemon threads do not keep the process
         * alive.
         */
        private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "resource-loader").apply { isDaemon = true }
        }
    }
}
