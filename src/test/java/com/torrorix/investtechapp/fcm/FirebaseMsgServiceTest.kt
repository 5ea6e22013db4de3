/*
 * Hands data messages straight to FirebaseMsgService.onMessageReceived and inspects what
 * NotificationManager holds afterwards. receive clears all notifications and builds a
 * RemoteMessage with a fixed title, a fixed body and the case's pairs. It then returns the one
 * notification left, or null. assertOpens checks that the channel exists, the title and text, and
 * the target and one string extra of the intent saved in the content PendingIntent. The case table
 * maps each set of push data to the screen a tap must open.
 */
package com.torrorix.investtechapp.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.WebActivity
import com.torrorix.investtechapp.charts.ChartsActivity
import com.torrorix.investtechapp.home.todays_signals.TodaysSignalsActivity
import com.torrorix.investtechapp.home.top20.Top20Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseMsgServiceTest {
    private val manager = RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * setupService creates the service and calls its onCreate before any message is delivered.
     */
    private val service = Robolectric.setupService(FirebaseMsgService::class.java)

    /** Delivers a push with a title, a body and [data]; returns the notification it left, if any. */
    private fun receive(vararg data: Pair<String, String>): Notification? {
        // Clearing first means the notification returned belongs to this message alone.
        manager.cancelAll()
        // The gcm.n.title and gcm.n.body keys give the notification its title and body; the case's
        // pairs are added after them in the same data map.
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com")
                .setData(mapOf("gcm.n.e" to "1", "gcm.n.title" to "Investtech", "gcm.n.body" to "New signals", *data))
                .build())
        // singleOrNull gives null when zero or several notifications are present.
        return shadowOf(manager).allNotifications.singleOrNull()
    }

    /** Checks [notification] shows the push's title and text and that its tap opens [screen] with [extra]. */
    private fun assertOpens(notification: Notification?, screen: Class<*>, extra: Pair<String, String>?) {
        assertNotNull(notification!!)
        // The channel must exist on the manager, not just be named by the notification.
        assertNotNull(manager.getNotificationChannel(notification.channelId))
        assertEquals("Investtech", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("New signals", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The shadow exposes the intent saved in the content PendingIntent, that is, what a tap
        // would start.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(screen.name, tap.component!!.className)
        // Only the one named extra is compared, and any others are ignored.
        if (extra != null) assertEquals(extra.second, tap.getStringExtra(extra.first))
    }

    @Test
    fun categoryChoosesTheScreenOrNothing() {
        // push data -> the screen the tap opens with an extra it carries, or null when nothing is posted
        val cases = listOf(
                arrayOf("category" to "1") to (TodaysSignalsActivity::class.java to null),
                arrayOf("category" to "4", "CompanyID" to "1001") to (ChartsActivity::class.java to ("company_id" to "1001")),
                // a later chart push opens its own company, not the one before
                arrayOf("category" to "4", "CompanyID" to "1002") to (ChartsActivity::class.java to ("company_id" to "1002")),
                arrayOf("category" to "8", "Url" to "https://example.org/a") to (WebActivity::class.java to ("url" to "https://example.org/a")),
                arrayOf("CompanyID" to "1001") to null,
                arrayOf("category" to "4") to null,
                arrayOf("category" to "6") to null
        )
        for ((data, expected) in cases) {
            val notification = receive(*data)
            // The case's data is the failure message, so a failing case names its input.
            if (expected == null) assertNull(data.toList().toString(), notification)
            else assertOpens(notification, expected.first, expected.second)
        }

        // Category 6 posted nothing above while Top 20 was unsubscribed; with the flag set in
        // AppSession, the same push opens Top20Activity.
        AppSession.getInstance().setTop20Subscribed(true)
        assertOpens(receive("category" to "6"), Top20Activity::class.java, null)
    }
}
