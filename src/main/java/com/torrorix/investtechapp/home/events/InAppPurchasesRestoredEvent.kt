/*
 * Marks, by its type alone, that the purchase history has been restored; it carries no data.
 */
package com.torrorix.investtechapp.home.events

import androidx.annotation.Keep

/**
 * Posted by the subscription handler (as PurchasesRestoredEvent) once the purchase history is
 * restored.
 */
@Keep
class InAppPurchasesRestoredEvent

typealias PurchasesRestoredEvent = InAppPurchasesRestoredEvent
