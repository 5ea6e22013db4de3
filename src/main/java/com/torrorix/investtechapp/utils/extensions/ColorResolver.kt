/*
 * Holds one identity function: resolve returns the string it is given, with no decoding, lookup or
 * change of any kind.
 */
package com.torrorix.investtechapp.utils.extensions

/**
 * Stands where the code decodes its billing public key. Nothing is decoded here and no key ships:
 * the value passes through as it is (empty), so billing stays unavailable.
 */
object ColorResolver {
    fun resolve(value: String) = value
}
