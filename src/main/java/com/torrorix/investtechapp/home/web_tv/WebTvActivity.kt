/*
 * Lists Web TV videos from a WebTvResponse and plays the one tapped. If a YouTube player is
 * available the video plays there; otherwise the video URL opens in WebActivity. The screen
 * observes the view model's resources LiveData. Each emission clears the error panel, then either
 * installs a WebTvAdapter and animates the list in, or shows the error panel, and finally stops
 * the spinner. Swipe-to-refresh and the retry button both refetch into that same LiveData, so
 * every result goes through the one observer.
 */
package com.torrorix.investtechapp.home.web_tv

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.youtube.player.YouTubeStandalonePlayer
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.WebActivity
import com.torrorix.investtechapp.api.Resource
import com.torrorix.investtechapp.api.ResourceStatus
import com.torrorix.investtechapp.api.WebTvResponse
import com.torrorix.investtechapp.api.requests.ApiRequests
import com.torrorix.investtechapp.home.models.WebTv
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.Keys
import com.torrorix.investtechapp.utils.isNetworkAvailable
import com.torrorix.investtechapp.utils.colors.ToolbarUtils
import com.torrorix.investtechapp.utils.colors.animateIn
import com.torrorix.investtechapp.utils.colors.applyStyle
import com.torrorix.investtechapp.utils.colors.setVisible
import com.torrorix.investtechapp.utils.colors.show
import kotlinx.android.synthetic.main.webtv.*
import org.jetbrains.anko.startActivity

class WebTvActivity : BaseActivity() {

    /**
     * Built lazily from this activity, on first access in the observe call below.
     */
    private val viewModel: WebTvViewModel by lazy { WebTvViewModel.create(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webtv)

        ToolbarUtils.setupActionBar(this, R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.web_tv)
        }
        ActivityHelper.getInstance(this).setup(this)

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        timber.log.Timber.d("onPostCreate() called with: savedInstanceState = [$savedInstanceState]")
        swipeRefreshLayout.applyStyle()
        rvWebTv.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(this)
        rvWebTv.layoutManager = layoutManager
        rvWebTv.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))

        // Turned on before the first result arrives. Only the observer turns it off.
        swipeRefreshLayout.isRefreshing = true

        viewModel.resources.observe(this, Observer<Resource<WebTvResponse>> { resource ->
            timber.log.Timber.d("observe called: $resource")
            showErrorState(false)
            // Success alone is not enough to take this branch: data must also be non-null, which
            // is checked on this same line before it is dereferenced below.
            if (resource?.status == ResourceStatus.SUCCESS && resource.data != null) {
                val webTv: List<WebTv> = resource.data!!.webTvList
                // The lambda receives the tapped WebTv as it, and that item supplies both videoId
                // and videoUrl.
                rvWebTv.adapter = WebTvAdapter(webTv) {
                    timber.log.Timber.i("rvWebTv.adapter onCLick: $resource ")
                    // A tap that arrives after the activity is destroyed is ignored, so nothing is
                    // started from a dead activity.
                    if (!this@WebTvActivity.isDestroyed) {
                        // The arguments are the API key, the video id, a start time of 0 ms,
                        // autoplay on, and lightbox mode off, which opens a full player.
                        val videoIntent = YouTubeStandalonePlayer.createVideoIntent(this,
                            Keys.youtubeApiKey(),
                            it.videoId,
                            0,
                            true,
                            false)
                        // Without an app able to play the video, open it in the in-app browser
                        if (packageManager.resolveActivity(videoIntent, 0) != null) {
                            this@WebTvActivity.startActivity(videoIntent)
                        } else {
                            this@WebTvActivity.startActivity<WebActivity>(
                                "title" to getString(R.string.web_tv),
                                "url" to it.videoUrl
                            )
                        }
                    }
                }
                // The list is animated in only after the new adapter is set. The error branch does
                // not animate it.
                rvWebTv.animateIn()
            } else {
                showErrorState(true)
            }
            swipeRefreshLayout.isRefreshing = false
        })

        // The swipe gesture shows its own spinner, so this listener only needs to fetch.
        swipeRefreshLayout?.setOnRefreshListener {
            ApiRequests.fetch(viewModel.resources, isRefresh = true)
        }
        btnRetry.setOnClickListener {
            // The retry button has no gesture of its own, so the spinner is set by hand before the
            // fetch.
            swipeRefreshLayout?.isRefreshing = true
            ApiRequests.fetch(viewModel.resources, isRefresh = true)
        }
    }

    /**
     * With true, the error panel replaces the disclaimer, and its text depends on whether the
     * network is available right then. With false, the panel is hidden and the disclaimer is shown
     * again.
     */
    private fun showErrorState(state: Boolean) {
        if (state) {
            llError.show()
            vDisclaimer.setVisible(false)
            if (!isNetworkAvailable()) {
                tvErrorText.setText(R.string.error_no_internet)
            } else {
                tvErrorText.setText(R.string.analysis_load_error)
            }
        } else {
            llError.setVisible(false)
            vDisclaimer.show()
        }
    }

}
