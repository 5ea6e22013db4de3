/*
 * Reports a login whenever AppSession holds a non-empty username.
 */
package com.torrorix.investtechapp.user

import com.torrorix.investtechapp.AppSession

object UserManager {
    /** A web subscriber is logged in: the session keeps the credentials only while the web check grants access. */
    fun isLoggedIn() = AppSession.username.isNotEmpty()
}
