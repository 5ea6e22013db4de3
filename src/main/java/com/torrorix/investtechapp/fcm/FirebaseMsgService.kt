/*
 * Turns incoming Firebase Cloud Messaging pushes into system notifications that open a screen in
 * the app. onMessageReceived logs each message and passes it to sendNotification. That method
 * builds a notification on the "updates" channel from the message's title and body, then reads the
 * "category" data key to pick a target activity. If no target results, nothing is posted;
 * otherwise the category number is both the PendingIntent request code and the notification id.
 * The companion's createNotificationChannels sets up the "default" and "updates" channels, which
 * on Android O and later must exist before these notifications can show.
 */
package com.torrorix.investtechapp.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.WebActivity
import com.torrorix.investtechapp.charts.ChartsActivity
import com.torrorix.investtechapp.home.indices_analysis.IndicesAnalysisActivity
import com.torrorix.investtechapp.home.indices_evaluation.IndicesEvaluationActivity
import com.torrorix.investtechapp.home.market_commentary.MarketCommentaryActivity
import com.torrorix.investtechapp.home.todays_signals.TodaysSignalsActivity
import com.torrorix.investtechapp.home.top20.Top20Activity
import com.torrorix.investtechapp.home.web_tv.WebTvActivity
import org.jetbrains.anko.intentFor
import timber.log.Timber

class FirebaseMsgService : FirebaseMessagingService() {
    /**
     * Logs the refreshed registration token after the base call; nothing else in this class uses
     * it.
     */
    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        Timber.d("Refreshed token: $refreshedToken")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Timber.d("From: %s", remoteMessage.from)
        Timber.d("Notification Message Body: %s", remoteMessage.notification?.body)
        sendNotification(remoteMessage)
    }

    private fun sendNotification(remoteMessage: RemoteMessage) {
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // On Android O and later this id must match a channel created in
        // createNotificationChannels, or the system drops the notification.
        val builder = NotificationCompat.Builder(this, "updates")
        builder.setSmallIcon(R.mipmap.ic_launcher_round)
        builder.priority = NotificationCompat.PRIORITY_DEFAULT
        builder.setLargeIcon(
                BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.ic_launcher_round
                )
        )
        builder.setContentTitle(remoteMessage.notification?.title)
        builder.setContentText(remoteMessage.notification?.body)
        builder.setAutoCancel(true)
        builder.setSound(defaultSoundUri)

        val remoteMessageData = remoteMessage.data

        // A missing "category" key becomes "-1", the branch that logs an error and posts nothing;
        // a non-numeric value makes parseInt throw NumberFormatException.
        val categoryStr = remoteMessageData["category"] ?: "-1"
        val category = Integer.parseInt(categoryStr)
        Timber.d("handleIntent: category: $category")

        // Stays null when a branch's condition fails or the category has no branch (for example
        // 9), and then the early return below posts nothing.
        var targetIntent: Intent? = null

        when (category) {
            -1 -> {
                Timber.e("sendNotification: category not found in remoteMessage")
                return
            }
            // Categories 4 and 7 open the chart for the "CompanyID" value; an absent or empty id
            // leaves targetIntent null.
            4, 7 -> {
                val companyId = remoteMessageData["CompanyID"] ?: ""
                Timber.d("handleIntent: companyId: $companyId")
                if (companyId.isNotEmpty())
                    targetIntent = ChartsActivity.createIntent(this, companyId)
            }
            6 -> {
                // Users without Top 20 access get no notification for category 6.
                if (AppSession.preferences().hasTop20Access)
                    targetIntent = intentFor<Top20Activity>()
            }
            8 -> {
                val url: String? = remoteMessageData["Url"]
                if (url != null && url.isNotEmpty()) {
                    targetIntent = intentFor<WebActivity>("title" to "", "url" to url)
                }
            }

            3 -> targetIntent = intentFor<IndicesEvaluationActivity>()
            5 -> targetIntent = intentFor<WebTvActivity>()
            2 -> targetIntent = intentFor<IndicesAnalysisActivity>()
            1 -> targetIntent = intentFor<TodaysSignalsActivity>()
            0 -> targetIntent = intentFor<MarketCommentaryActivity>()
        }

        if (targetIntent == null) return

        // FLAG_ONE_SHOT lets this PendingIntent fire only once; FLAG_UPDATE_CURRENT gives it this
        // message's extras.
        val pendingIntent = PendingIntent.getActivity(
            this, category,
            targetIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        builder.setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Using the category as the id means a second push of the same category, say two category
        // 1 messages, replaces the earlier notification rather than adding another. The same
        // number as request code makes FLAG_UPDATE_CURRENT reuse that category's PendingIntent.
        notificationManager.notify(category, builder.build())
    }

    companion object {
        /**
         * Does nothing below Android O. Re-creating an existing channel id only updates its name
         * and description, so repeated calls keep the user's importance settings.
         */
        fun createNotificationChannels(notificationManager: NotificationManager) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel
                val name = "Default"
                val description = "Default channel"
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val channel = NotificationChannel("default", name, importance)
                channel.description = description

                // This is the channel id the builder in sendNotification posts to.
                val updatesChannel =
                    NotificationChannel("updates", "Updates", NotificationManager.IMPORTANCE_DEFAULT)
                updatesChannel.description = "Updates channel"

                notificationManager.createNotificationChannels(listOf(channel, updatesChannel))
            }
        }
    }
}
