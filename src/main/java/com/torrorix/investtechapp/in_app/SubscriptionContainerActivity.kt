/*
 * Hosts the subscription screen and passes billing data on to the event bus. A lazily created
 * SubscriptionHandler owns the billing processor. Once onPostCreate starts observing its SKU
 * LiveData, every list it emits is reordered, paired with each product's transaction details and
 * posted as a SkuDetailEvent. Restore requests arrive as RestorePurchasesEvent and are forwarded
 * to the handler; the listener callbacks only log.
 */
package com.torrorix.investtechapp.in_app

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.home.events.RestorePurchasesEvent
import com.torrorix.investtechapp.home.events.SkuDetailEvent
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.EventBus
import com.torrorix.investtechapp.utils.colors.EventBusHelper
import com.torrorix.investtechapp.utils.extensions.ToolbarUtils
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import java.util.HashMap

class SubscriptionContainerActivity : BaseActivity(), SubscriptionHandler.SubscriptionListener {
    /**
     * Lazy, so the billing processor is built, tied to this lifecycle and initialized on first
     * access. That is normally observeSkuDetails in onPostCreate, or earlier if a restore event or
     * activity result reaches it first.
     */
    val handler by lazy { SubscriptionHandler(this, lifecycle, this) }

    private fun observeSkuDetails() {
        handler?.skuDetailsLiveData?.observe(this@SubscriptionContainerActivity, object : Observer<List<SkuDetails>?> {
            override fun onChanged(skuDetails: List<SkuDetails>?) {
                // A null list posts nothing. sortSkuDetails returns an empty list unless exactly
                // three SKUs arrive, and in that case the event carries an empty list and an empty
                // map.
                if (skuDetails != null) {
                    val sortedSkuDetails = SubscriptionHandler.sortSkuDetails(skuDetails)
                    val skuDetailsMap = HashMap<String, TransactionDetails?>()
                    sortedSkuDetails.forEach {
                        // This is null when the product isn't owned, so the map still holds every
                        // displayed id, with null for those not subscribed.
                        val transactionDetails: TransactionDetails? = handler.getSkuDetails(it.productId)
                        skuDetailsMap[it.productId] = transactionDetails
                    }
                    EventBus.post(SkuDetailEvent(sortedSkuDetails, skuDetailsMap))
                }
            }
        })
    }

    override fun onSubscriptionInit() {
        Timber.d("onSubscriptionInit() called")
    }

    override fun onSubscriptionsRestored() {
        Timber.d("onSubscriptionsRestored() called")
    }

    override fun onSubscribeError(errorCode: Int, throwable: Throwable?) {
        Timber.d("onSubscribeError() called with: errorCode = [$errorCode], error = [$throwable]")
    }

    override fun onSubscribed(productId: String, details: TransactionDetails?) {
        Timber.d("onSubscribed() called with: productId = [$productId], details = [$details]")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        handler?.let {
            // A true result means the billing processor consumed the result; only otherwise does
            // the default handling run.
            if (!it.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        ActivityHelper.DrawerActivityHelperBuilder.create(this@SubscriptionContainerActivity).setup(this@SubscriptionContainerActivity)

        // Configures the action bar of the toolbar
        ToolbarUtils.setup(this, R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.title_activity_subscribe))
            setHomeAsUpIndicator(R.drawable.back_arrow)
        }
        // the fragment's restore request, while this screen covers MainActivity
        EventBusHelper.register(this)
    }

    /**
     * Runs on the main thread. After the handler restores purchases, onPurchaseHistoryRestored
     * re-posts the SKU LiveData, so the observer above posts a fresh SkuDetailEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun restorePurchases(restorePurchasesEvent: RestorePurchasesEvent) {
        Timber.d("restorePurchases() called with: restorePurchasesEvent = [$restorePurchasesEvent]")
        handler.restorePurchases()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        observeSkuDetails()
    }
}
