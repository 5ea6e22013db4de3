/*
 * Shows a list of markets and, when one is tapped, stores it as the current market and closes.
 * onCreate sets the layout and toolbar, and onPostCreate sets up rvMarkets and observes the view
 * model's market list. Each time the list is emitted, the adapter is replaced with a new
 * MarketsAdapter. Its click callback writes the chosen market's fields to AppSession preferences,
 * logs the change to ActivityHelper and AnalyticsHelper, moves the push-topic subscription to the
 * new market, then finishes.
 */
package com.torrorix.investtechapp.market

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.messaging.FirebaseMessaging
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.database.models.MarketItem
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.AnalyticsHelper
import com.torrorix.investtechapp.utils.colors.setupToolbar
import kotlinx.android.synthetic.main.activity_markets.*
import timber.log.Timber

class MarketsActivity : BaseActivity() {

    /**
     * Built on first use, in onPostCreate, so it is never created before the activity has a
     * lifecycle to observe with.
     */
    private val viewModel by lazy { MarketsViewModel.create(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_markets)
        setupToolbar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.settings_select_market)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val layoutManager = LinearLayoutManager(this)
        rvMarkets.layoutManager = layoutManager
        rvMarkets.setHasFixedSize(true)
        rvMarkets.itemAnimator?.addDuration = 10
        val itemDecoration = DividerItemDecoration(this, layoutManager.orientation)
        rvMarkets.addItemDecoration(itemDecoration)

        viewModel.getMarkets().observe(this, Observer { marketCountryList ->
            val markets = marketCountryList ?: emptyList<MarketItem>()
            Timber.d("onPostCreate: marketCountryList: $markets")

            rvMarkets.adapter = MarketsAdapter(markets) { previousMarket, newlySelected ->
                Timber.d("onPostCreate: clickedOn: $newlySelected")
                val preferences = AppSession.preferences()
                // Each field falls back to its stored value when the chosen market lacks it. For
                // example, a market with a null code keeps the old marketCode while id, name and
                // country still change.
                preferences.marketId = newlySelected.id?.toString() ?: preferences.marketId
                preferences.marketCode = newlySelected.code?.toString() ?: preferences.marketCode
                preferences.marketName = newlySelected.name ?: preferences.marketName
                preferences.marketCountry = newlySelected.country ?: preferences.marketCountry
                // Missing countries are logged as empty strings.
                ActivityHelper.getInstance(this).logMarketChange(previousMarket?.country ?: "", newlySelected.country ?: "")
                // Analytics read back from preferences, so they get the merged values and not the
                // raw nulls.
                AnalyticsHelper.setMarketName(preferences.marketName)
                AnalyticsHelper.setMarketId(preferences.marketId)
                AnalyticsHelper.setMarketCountry(preferences.marketCountry)
                // Subscribes to the new topic before leaving the old one. When previousMarket is null,
                // no topic is unsubscribed.
                newlySelected.topic?.let { FirebaseMessaging.getInstance().subscribeToTopic(it) }
                if (previousMarket != null) {
                    previousMarket.topic?.let { FirebaseMessaging.getInstance().unsubscribeFromTopic(it) }
                }
                // Closes the activity straight after the selection is stored.
                finish()
            }
        })
    }
}
