package com.torrorix.investtechapp.api.requests

import androidx.lifecycle.MutableLiveData
import com.torrorix.investtechapp.api.Resource
import com.torrorix.investtechapp.api.ResourceStatus
import com.torrorix.investtechapp.storage.SessionStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * A LiveData that loads its own [Resource]: [loader] runs on a background thread, and its result
 * is posted as Resource.success, or as Resource.error with the failure's message. The first
 * active observer starts a load; a successful result is kept until a refresh or until
 * SessionStore.clear().
 */
open class ResourceLiveData<T>(private val loader: () -> T) : MutableLiveData<Resource<T>>() {

    private val loads = AtomicInteger()

    @Volatile
    private var loading = false

    /** The SessionStore generation of the last successful load, or -1. */
    @Volatile
    private var loadedIn = -1

    override fun onActive() {
        super.onActive()
        load(false)
    }

    /**
     * Without [isRefresh], a load that runs or has succeeded is reused. With it, the data is loaded
     * again and the result of any earlier load still running is dropped.
     */
    fun load(isRefresh: Boolean) {
        if (!isRefresh && (loading || loadedIn == SessionStore.generation)) return
        val current = loads.incrementAndGet()
        loading = true
        val session = SessionStore.generation
        executor.execute {
            val resource = try {
                Resource.success(loader())
            } catch (t: Throwable) {
                Resource.error<T>(t.message ?: t.javaClass.simpleName)
            }
            if (loads.get() == current) {
                loadedIn = if (resource.status == ResourceStatus.SUCCESS) session else -1
                loading = false
                postValue(resource)
            }
        }
    }

    companion object {
        private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "resource-loader").apply { isDaemon = true }
        }
    }
}
