/*
 * Opens MainActivity's subscriptions tab to check the product list and its pager screen. It then
 * checks that restore purchases, chosen from a menu, reaches the handler of the screen it was
 * chosen on. The controller is built on first use within a test, so openTab and the later pause
 * act on the same MainActivity. Reaching the handler is detected through a planted Timber tree
 * that sees the restore log line and inspects the call stack at that moment.
 */
package com.torrorix.investtechapp.home

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.MainActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.in_app.SubscriptionContainerActivity
import com.torrorix.investtechapp.in_app.SubscriptionsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class SubscriptionsTabTest {

    /**
     * Lazy, so every use within one test refers to the same activity.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }

    private fun openTab(): MainActivity {
        val main = controller.get()
        // Selecting the bottom navigation item switches tabs, and idling lets the switch and its
        // loads run.
        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_subscriptions
        shadowOf(Looper.getMainLooper()).idle()
        // Drains every activity started while opening, so the next read of nextStartedActivity is
        // the one the row click starts.
        while (shadowOf(main).nextStartedActivity != null) Unit
        return main
    }

    @Test
    fun tabListsProductsAndOpensTheirPages() {
        val main = openTab()
        // Without a subscription, the unlock-all button shows and the renew text is the
        // unsubscribed one.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnUnlockAll).visibility)
        assertEquals(main.getString(R.string.renew_info_unsubscribed), main.findViewById<TextView>(R.id.tvRenewInfo).text)
        val rows = main.findViewById<RecyclerView>(R.id.rvProducts)
        assertEquals(2, rows.adapter!!.itemCount)
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(main.getString(R.string.label_top_20_title), row.findViewById<TextView>(R.id.tvProductTitle).text)
        assertEquals(main.getString(R.string.subscribe), row.findViewById<TextView>(R.id.tvProductPrice).text)

        row.performClick()
        // The started intent builds SubscriptionsActivity, whose pager has two pages for the two
        // rows listed.
        val pages = Robolectric.buildActivity(SubscriptionsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(2, pages.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        assertEquals(main.getString(R.string.subscribe), pages.findViewById<Button>(R.id.btnSubscribe).text)
    }

    @Test
    fun restorePurchasesFromTheMenuReachesTheScreensHandler() {
        /** Whether restore, chosen in [screen]'s menu, reaches the subscription handler through that screen. */
        fun restoreReachesTheHandlerOf(screen: android.app.Activity): Boolean {
            var reached = false
            // When the restore line is logged, the stack at that moment tells whether the call
            // passed through the screen's class.
            val tree = object : Timber.Tree() {
                override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                    if (message == "restorePurchases() called")
                        // reached stays true once set, so a later log call does not clear it.
                        reached = reached || Throwable().stackTrace.any { it.className == screen.javaClass.name }
                }
            }
            Timber.plant(tree)
            try {
                shadowOf(screen).clickMenuItem(R.id.menuItem_restore_purchases)
            } finally {
                // Uprooting in finally keeps this tree from seeing logs after the click, even if
                // the click throws.
                Timber.uproot(tree)
            }
            return reached
        }
        assertTrue(restoreReachesTheHandlerOf(openTab()))
        // the subscription screen (Top 20 without access) covers the main screen, which leaves the event bus
        controller.pause().stop()
        // setupActivity creates, starts and resumes the subscription screen, whose class the stack
        // check must then find.
        assertTrue(restoreReachesTheHandlerOf(Robolectric.setupActivity(SubscriptionContainerActivity::class.java)))
    }
}
