/*
 * Drives the subscription screens under Robolectric and checks that top-20 access comes only from
 * a purchase the billing handler reports, not from tapping Subscribe alone. Each step starts an
 * activity, runs the paused main looper so queued work happens, then reads the intent that was
 * started. A notification with category "6" is the probe: it must lead to the subscription
 * container before access is granted and to Top20Activity after.
 */
package com.torrorix.investtechapp.in_app

import android.content.Intent
import android.os.Looper
import android.widget.Button
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.MainActivity
import com.torrorix.investtechapp.SuccessActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.home.top20.Top20Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PurchaseFlowTest {
    /**
     * Product id handed to onProductPurchased; the handler is expected to grant top-20 access for
     * exactly this id.
     */
    private val top20 = "com.torrorix.investtechapp.top20"

    @Test
    fun subscribeWithoutBillingGrantsNothing() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SubscriptionsActivity::class.java)
            .putExtra("arg_subscription_product", 0)
        val activity = Robolectric.buildActivity(SubscriptionsActivity::class.java, intent).setup().get()
        // Robolectric's main looper is paused, so work posted during setup only runs here, before
        // the click.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<Button>(R.id.btnSubscribe).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AppSession.hasTop20Access())
        // nextStartedActivity is null when nothing was started, so this shows the click opened no
        // further screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** Opens the app for a top-20 notification and returns the screen it leads to. */
    private fun openTop20Notification(): String? {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("category", "6")
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // idleFor advances the clock two seconds and runs every task due by then, so work
        // MainActivity posts with a delay of up to two seconds is done before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Reads and removes the next intent recorded for the application; a null anywhere in the
        // chain gives null.
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className
    }

    @Test
    fun purchaseReportedByTheLibraryUnlocksTop20() {
        assertEquals(SubscriptionContainerActivity::class.java.name, openTop20Notification())

        val activity = Robolectric.setupActivity(SubscriptionContainerActivity::class.java)
        activity.handler.onProductPurchased(top20, null)
        assertTrue(AppSession.hasTop20Access())
        assertEquals(SuccessActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // Same notification as at the start; with access now stored it must lead to Top20Activity
        // instead of the subscription screen.
        assertEquals(Top20Activity::class.java.name, openTop20Notification())
    }
}
