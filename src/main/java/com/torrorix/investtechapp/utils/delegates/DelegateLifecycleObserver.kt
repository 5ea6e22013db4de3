package com.torrorix.investtechapp.utils.delegates

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

class DelegateLifecycleObserver(parent: CoroutineCanceller) : DefaultLifecycleObserver {
    /**
     * The parent, handed in on construction; lifecycle callbacks pass their events on to it.
     */
    var delegate: CoroutineCanceller = parent

    override fun onCreate(owner: LifecycleOwner) {
        delegate.handleCreate()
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
