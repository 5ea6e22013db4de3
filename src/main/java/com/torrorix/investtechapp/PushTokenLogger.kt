package com.torrorix.investtechapp

import com.google.firebase.iid.p
import f.d.a.b.g.e_2

/**
 * Logs the token result. A null task is logged as null.
 */
object PushTokenLogger : e_2<p> {
    override fun b(task: p?) {
        m.a.a.d("onCreate: firebaseInstanceIdToken = ${task?.a()}")
    }
}
