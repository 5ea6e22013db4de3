/*
 * Logs the Firebase instance ID token at debug level once the token request succeeds; a null
 * result is logged as "null".
 */
package com.torrorix.investtechapp

import com.google.firebase.iid.InstanceIdResult
import com.google.android.gms.tasks.OnSuccessListener
import timber.log.Timber

object PushTokenLogger : OnSuccessListener<InstanceIdResult> {
    override fun onSuccess(task: InstanceIdResult?) {
        Timber.d("onCreate: firebaseInstanceIdToken = ${task?.token}")
    }
}
