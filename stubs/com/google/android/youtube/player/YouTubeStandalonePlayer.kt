// Stand-in for the YouTube Android player API, which no registry here serves: only
// createVideoIntent, which the web TV screen calls, written from that call. The intent asks a
// video player app to play the video; where no such app is installed it resolves to nothing, and
// the screen opens the video's web page instead.
package com.google.android.youtube.player

import android.app.Activity
import android.content.Intent

object YouTubeStandalonePlayer {
    const val ACTION_PLAY_VIDEO = "com.google.android.youtube.player.action.PLAY_VIDEO"

    fun createVideoIntent(activity: Activity, developerKey: String, videoId: String, startTimeMillis: Int,
                          autoplay: Boolean, lightboxMode: Boolean): Intent =
        Intent(ACTION_PLAY_VIDEO)
            .putExtra("developer_key", developerKey)
            .putExtra("video_id", videoId)
            .putExtra("start_time_millis", startTimeMillis)
            .putExtra("autoplay", autoplay)
            .putExtra("lightbox_mode", lightboxMode)
}
