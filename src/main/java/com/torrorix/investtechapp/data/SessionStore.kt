/*
 * Lets code refer to storage.SessionStore from this package; both names are the same type.
 */
package com.torrorix.investtechapp.data

typealias SessionStore = com.torrorix.investtechapp.storage.SessionStore
