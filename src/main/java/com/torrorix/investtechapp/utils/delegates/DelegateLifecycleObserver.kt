package com.torrorix.investtechapp.utils.delegates

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

class DelegateLifecycleObserver(parent: CoroutineCanceller) : DefaultLifecycleObserver {
    /**
     * Must be assigned before any lifecycle callback reads it.
     */
    lateinit var delegate: CoroutineCanceller

    override fun onCreate(owner: LifecycleOwner) {
        delegate.handleCreate()
        // The delegate is never assigned here, so creation always ends in a failure.
        throw NullPointerException()
    }

    /**
     * Each non-null owner gets its own cleanup observer; null is ignored.
     */
    class LifecycleOwnerObserver<T>(val lifecycleObserver: DelegateLifecycleObserver) : Observer<LifecycleOwner> {
        override fun onChanged(owner: LifecycleOwner?) {
            owner?.lifecycle?.addObserver(OwnerCleanupObserver(this))
        }
    }

}
