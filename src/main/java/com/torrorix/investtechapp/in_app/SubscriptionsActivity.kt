/*
 * Shows one subscription product, chosen by an integer index passed in the launching intent, as a
 * pager of description pages above a subscribe button. The lazily created SubscriptionHandler
 * publishes SKU details through LiveData. One observer on that LiveData fills in the price. For
 * the unlock-all product it also writes a savings percentage into the first page. It then records
 * in AppSession whether the product is already held and refreshes the button. Purchase results
 * return through onActivityResult to the handler, which reports back through the listener
 * callbacks. productType must be read before the observer runs, because the observer indexes the
 * SKU list with it.
 */
package com.torrorix.investtechapp.in_app

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.anjlab.android.iab.v3.TransactionDetails
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.InputValidator
import com.torrorix.investtechapp.utils.colors.ToolbarUtils
import kotlinx.android.synthetic.main.activity_subscriptions.*
import org.jetbrains.anko.intentFor
import timber.log.Timber
import java.util.Locale

class SubscriptionsActivity : BaseActivity(), SubscriptionHandler.SubscriptionListener {

    /**
     * Created on first access, which is the hasObservers check in loadUI. The activity is passed
     * both as the host and as the SubscriptionListener.
     */
    private val subscriptionHandler: SubscriptionHandler by lazy {
        SubscriptionHandler(this, lifecycle, this)
    }
    private var subscriptionItem: SubscriptionItem? = null
    /**
     * -1 means no product was passed; any other value indexes subscriptionItemList.
     */
    private var productType: Int = -1

    /**
     * Lazy because getString needs the activity's resources, which are not ready during field
     * initialisation. Index 0 is top20, 1 is advancedcharts and 2 is unlockall, matching
     * productType. Prices start empty until SKU details arrive.
     */
    private val subscriptionItemList: ArrayList<SubscriptionItem> by lazy {
        arrayListOf(
            SubscriptionItem(R.string.price_theory075, arrayOf(
                SubscriptionItem.VpItem(getString(R.string.an_advanced_trading_system_that)
                    , R.drawable.trading_system
                )
                , SubscriptionItem.VpItem(getString(R.string.we_use_ai_or)
                    , R.drawable.strategy
                )
            ).asList(), "com.torrorix.investtechapp.top20" , ""),

            SubscriptionItem(R.string.advanced_charts1, arrayOf(
                SubscriptionItem.VpItem(getString(R.string.access_to_our_technical)
                    , R.drawable.stocks
                )
                , SubscriptionItem.VpItem(getString(R.string.advanced_charts_description)
                    , R.drawable.trading
                )
            ).asList(), "com.torrorix.investtechapp.advancedcharts", ""),

            SubscriptionItem(R.string.unlock_all_features, arrayOf(
                SubscriptionItem.VpItem(getString(R.string.we_have_several)
                    , R.drawable.trading_system
                )
                , SubscriptionItem.VpItem(getString(R.string.an_advanced_trading_system_that)
                    , R.drawable.stocks
                )
            ).asList(), "com.torrorix.investtechapp.unlockall", "")
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscriptions)
        ActivityHelper.get(this).setup(this)

        // A null intent or a missing extra both yield -1.
        productType = intent?.getIntExtra("arg_subscription_product", -1) ?: -1
        if (productType == -1) {
            Toast.makeText(this, "Product error", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        setupToolbar()
        subscriptionItem = subscriptionItemList[productType]

        supportActionBar?.title = getString(subscriptionItem!!.titleRes)

        viewPager.adapter = SubscriptionPagerAdapter(supportFragmentManager, subscriptionItem!!.vpItems)
        // With two pages this limit is 1, so both pages stay loaded.
        viewPager.offscreenPageLimit = subscriptionItem!!.vpItems.size - 1

        pageIndicator.setViewPager(viewPager)

        loadUI()
    }


    private fun setupToolbar() {
        ToolbarUtils.setup(this, R.id.toolbar) {
            it.setHomeAsUpIndicator(R.drawable.ic_back_arrow)
            it.setDisplayHomeAsUpEnabled(true)
            it.title = ""
        }
    }

    /**
     * The default argument reads subscriptionItem at call time, so the observer's later call sees
     * the updated price.
     */
    private fun loadUI(item: SubscriptionItem? = subscriptionItem) {
        Timber.d("loadUI() called with: subscriptionItem = [$item]")
        if (item == null) {
            Timber.e("loadUI: subscriptionItem is null")
            return
        }
        updateButton(item.price)
        // Each loadUI call replaces the previous click listener instead of adding another.
        btnSubscribe.setOnClickListener {
            subscriptionHandler.subscribe(this, item.sku)
            ActivityHelper.get(this).showLoading()
        }
        // loadUI is called again from inside the observer. This check keeps that call from
        // registering a second observer on the same LiveData.
        if (!subscriptionHandler.skuDetailsLiveData.hasObservers()) {
            initSubscriptionObservers()
        }
    }

    private fun initSubscriptionObservers() {
        Timber.d("initSubscriptionObservers() called")
        subscriptionHandler.skuDetailsLiveData.observe(this, Observer {
            if (it?.isNotEmpty() == true && subscriptionItem != null) {
                // The built list is indexed with productType below, the same index used into
                // subscriptionItemList.
                val skuList = SubscriptionHandler.buildSkuDetailsList(it)
                subscriptionItem?.price = skuList[productType].priceText
                if (subscriptionItem?.sku == "com.torrorix.investtechapp.unlockall") {
                    // A missing price value counts as 0.
                    val firstPrice = skuList[0].priceValue?.toFloat() ?: 0f
                    val secondPrice = skuList[1].priceValue?.toFloat() ?: 0f
                    val thirdPrice = skuList[2].priceValue?.toFloat() ?: 0f
                    val savingsPercent = InputValidator.savingsPercent(firstPrice, secondPrice, thirdPrice)
                    try {
                        // The first page's description is a template that takes the computed value
                        if (savingsPercent.trim().isNotEmpty()) {
                            // Replaces the description in place. For example, a savingsPercent of
                            // "25" is inserted as "25 %", using Locale.US number formatting.
                            subscriptionItem?.vpItems!![0].description = String.format(Locale.US, subscriptionItem?.vpItems!![0].description, "$savingsPercent %")
                        }
                    } catch (e: Exception) {
                        // A description whose format specifiers do not fit the argument is logged,
                        // and the text stays unchanged.
                        e.printStackTrace()
                    }
                }
                // A non-null result from getSkuDetails for this product is taken to mean it is
                // already subscribed.
                val isAlreadySubscribed = subscriptionHandler.getSkuDetails(subscriptionItem?.sku) != null
                subscriptionItem?.sku?.let { sku ->
                    when (sku) {
                        "com.torrorix.investtechapp.top20" -> {
                            AppSession.getInstance().setTop20Subscribed(isAlreadySubscribed)
                        }
                        "com.torrorix.investtechapp.advancedcharts" -> {
                            AppSession.getInstance().setAdvancedChartsSubscribed(isAlreadySubscribed)
                        }
                        "com.torrorix.investtechapp.unlockall" -> {
                            AppSession.getInstance().setUnlockAllSubscribed(isAlreadySubscribed)
                        }
                    }
                }
                // loadUI sets the button text from the price without the subscribed flag, so
                // updateButton must run after it. Otherwise the subscribed text would be
                // overwritten.
                loadUI()
                updateButton(subscriptionItem?.price ?: "", isAlreadySubscribed)
            }
        })
    }


    /**
     * The subscribed flag takes precedence over the price. An empty price falls back to the plain
     * subscribe label. For example, a price of "4.99" is inserted into per_month_template.
     */
    private fun updateButton(price: String = "", isAlreadySubscribed: Boolean = false) {
        btnSubscribe.text = when {
            isAlreadySubscribed -> getString(R.string.sale)
            price.isNotEmpty() -> String.format(getString(R.string.per_month_template), price)
            else -> getString(R.string.subscribe)
        }
    }

    override fun onSubscriptionInit() {
        Timber.e(" ${subscriptionHandler.getSkuDetails(subscriptionItem?.sku ?:"")}")
    }

    override fun onSubscriptionsRestored() {
        Timber.d("onSubscriptionsRestored() called")
    }

    override fun onSubscribeError(errorCode: Int, error: Throwable?) {
        Timber.d("onSubscribeError() called with: errorCode = [$errorCode], error = [$error]")
    }

    override fun onSubscribed(productId: String, details: TransactionDetails?) {
        Timber.d("onSubscribed() called with: productId = [$productId], details = [$details]")
        if (details != null) {
            // The price is left at its default "", but because the flag wins, the button shows the
            // subscribed text.
            updateButton(isAlreadySubscribed = true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The handler gets the result first. The superclass sees it only when the handler reports
        // that it did not consume it.
        if (!subscriptionHandler.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        /**
         * The extra key must match the one read in onCreate. A null context starts nothing.
         */
        fun start(context: AppCompatActivity?, productType: Int) {
            context?.startActivity(context.intentFor<SubscriptionsActivity>().apply {
                putExtra("arg_subscription_product", productType)
            })
        }

        // Opens the subscription screen with all products; the category is that of the notification
        fun launchSubscriptionFlow(context: AppCompatActivity?, category: Int) {
            // The category is only logged and is not passed to the started activity.
            Timber.d("launchSubscriptionFlow() called with: category = [$category]")
            context?.startActivity(context.intentFor<SubscriptionContainerActivity>())
        }
    }
}
