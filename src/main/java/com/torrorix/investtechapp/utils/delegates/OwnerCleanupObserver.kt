/*
 * When the watched owner is destroyed, passes the linked observer's delegate and null to
 * CoroutineCanceller.setValue.
 */
package com.torrorix.investtechapp.utils.delegates

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class OwnerCleanupObserver(val observer: DelegateLifecycleObserver.LifecycleOwnerObserver<*>): DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        CoroutineCanceller.setValue(observer.lifecycleObserver.delegate, null)
    }
}
