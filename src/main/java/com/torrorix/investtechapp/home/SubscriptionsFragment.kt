/*
 * Shows the three in-app subscription offers: the first two as rows of a RecyclerView, and the
 * unlock-all package as a header with its own buy button, price summary and renewal text. SKU
 * details arrive through the sticky SkuDetailEvent or are pulled from the host activity's
 * subscription handler. applySkuAndTransactionDetails copies them onto the shared products list,
 * works out subscription state and renewal dates, and then calls refreshProductList to redraw the
 * list and header. Handler lookups and purchases work only when the host is MainActivity or
 * SubscriptionContainerActivity. Web-subscriber preference changes and the options menu feed back
 * into the same refresh path.
 */
package com.torrorix.investtechapp.home

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.gson.Gson
import com.torrorix.investtechapp.MainActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.home.adapters.ProductAdapter
import com.torrorix.investtechapp.home.events.InAppErrorEvent
import com.torrorix.investtechapp.home.events.InAppPurchasesRestoredEvent
import com.torrorix.investtechapp.home.events.InAppRestorePurchasesEvent
import com.torrorix.investtechapp.home.events.InAppSubscribedEvent
import com.torrorix.investtechapp.home.events.SkuDetailEvent
import com.torrorix.investtechapp.home.models.Product
import com.torrorix.investtechapp.in_app.SubscriptionContainerActivity
import com.torrorix.investtechapp.in_app.SubscriptionHandler
import com.torrorix.investtechapp.in_app.SubscriptionsActivity
import com.torrorix.investtechapp.in_app.WebSubscriberLoginActivity
import com.torrorix.investtechapp.in_app.models.PurchaseResponse
import com.torrorix.investtechapp.utils.ColorUtils
import com.torrorix.investtechapp.utils.DateUtils
import com.torrorix.investtechapp.utils.EventBus
import com.torrorix.investtechapp.utils.InputValidator
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.colors.EventBusHelper
import com.torrorix.investtechapp.utils.colors.ToolbarUtils

import kotlinx.android.synthetic.main.fragment_subscriptions.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.browse
import org.jetbrains.anko.startActivity
import timber.log.Timber

/**
 * Listens for shared-preference changes as well as event-bus events; both are registered in
 * onAttach.
 */
class SubscriptionsFragment : Fragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The list order is a contract: index 0 is top20, 1 is advanced charts, and the last (index 2)
     * is unlock-all. refreshProductList and applySkuAndTransactionDetails index by position. The
     * list is lazy because getString needs an attached context.
     */
    private val products: ArrayList<Product> by lazy {
        val top20Description = getString(R.string.top20_store_desc_short)
        val advancedChartsDescription = getString(R.string.advanced_charts_description)
        val unlockAllDescription = getString(R.string.unlock_all_store_desc_template)

        arrayListOf(
            Product(
                R.string.label_top_20_title,
                top20Description,
                "com.torrorix.investtechapp.top20"
            ),
            Product(
                R.string.label_advanced_charts_title,
                advancedChartsDescription,
                "com.torrorix.investtechapp.advancedcharts"
            ),
            Product(
                R.string.label_unlock_all_title,
                unlockAllDescription,
                "com.torrorix.investtechapp.unlockall"
            )
        )
    }

    /**
     * Set only when the host is MainActivity or SubscriptionContainerActivity, otherwise null;
     * this shadows the Fragment's own activity accessor.
     */
    private var activity: AppCompatActivity? = null

    /**
     * Builds a fresh adapter on each call, so it reflects whatever skuDetails and isSubscribed
     * values the products hold at that moment. Before any SKU details have arrived, the price
     * summary totals 0.
     */
    private fun refreshProductList() {
        val valueFinderPackage = products.last()
        // subList is a view of the first two products, so the adapter sees later edits to those
        // same Product objects.
        val productList = products.subList(0, products.size - 1)
        updateUnlockAllHeader(valueFinderPackage, buildPriceSummary(productList))

        // The clicked position (0 or 1) is passed to SubscriptionsActivity, which ties its meaning
        // to the products order.
        val productAdapter = ProductAdapter(
            context,
            productList
        ) { _, position ->
            SubscriptionsActivity.start(activity, position)
        }

        rvProducts.adapter = productAdapter
    }

    /**
     * Expects a non-empty list; refreshProductList always passes the two non-unlock-all products.
     * Products without SKU details add 0 to the total.
     */
    private fun buildPriceSummary(products: List<Product>): String {
        val firstProduct = products[0]
        var amount = 0.0f
        products.forEach {
            amount += it.skuDetails?.priceValue?.toFloat() ?: 0.0f
        }
        // The currency prefix is the text before the first digit of the price
        val firstPrice = firstProduct.skuDetails?.priceText
        // indexOfFirst gives -1 when there is no digit, and 0 when the price starts with a digit;
        // both cases yield an empty prefix below. Example: "$4.99" gives index 1 and prefix "$".
        val firstPriceCurrencyIndex = firstPrice?.indexOfFirst {
            it.isDigit()
        } ?: 0
        val firstPriceCurrency =
            if (firstPrice.isNullOrEmpty() || firstPriceCurrencyIndex <= 0 || firstPriceCurrencyIndex > firstPrice.length) "" else firstPrice.substring(
                0,
                firstPriceCurrencyIndex
            )
        // Example: prices 4.99 and 9.99 sum to about 14.98 as a Float, so the result is "$ "
        // followed by formatPrice of that text. The currency always comes from the first product
        // only.
        return "$firstPriceCurrency ${ColorUtils.formatPrice(amount.toString())}"
    }

    /**
     * The default arguments are evaluated in order, so the transaction map is built from the same
     * SKU list that was pulled from the host's handler. That is the path used by the preference
     * listener.
     */
    private fun applySkuAndTransactionDetails(
        skuDetailsList: List<SkuDetails> = getSkuDetailsList(),
        transactionDetailsList: Map<String, TransactionDetails?> = getTransactionDetailsMap(skuDetailsList)
    ) {
        Timber.d("updateSkuAndTransactionDetails() called with: skuDetailsList = [$skuDetailsList], transactionDetailsList = [$transactionDetailsList]")
        // With no SKU details nothing is changed, and no refresh happens here.
        if (skuDetailsList.isEmpty()) return

        Timber.d("updateSkuAndTransactionDetails: productList: $products")
        Timber.i("updateSkuAndTransactionDetails: transactionDetailsList: $transactionDetailsList")

        // Each SKU's details go to the product with the same productId; other SKUs are skipped.
        skuDetailsList.forEachIndexed { index, skuDetails ->
            val product = products.firstOrNull { it.sku == skuDetails.productId } ?: return@forEachIndexed
            val transactionDetails = transactionDetailsList[skuDetails.productId]
            product.skuDetails = skuDetails
            product.transactionDetails = transactionDetails
            // A product counts as subscribed if a transaction exists for its SKU, or if the
            // matching AppSession flag says so. Any other SKU id stays unsubscribed unless it has
            // a transaction.
            product.isSubscribed = transactionDetails != null ||
                    when (skuDetails.productId) {
                        "com.torrorix.investtechapp.top20" -> AppSession.getInstance().isTop20Subscribed()
                        "com.torrorix.investtechapp.advancedcharts" -> AppSession.getInstance().isAdvancedChartsSubscribed()
                        "com.torrorix.investtechapp.unlockall" -> AppSession.getInstance().isUnlockAllSubscribed()
                        else -> false
                    }
            product.price = skuDetails.priceText

            if (product.isSubscribed) {
                // 0 means no purchase time is known; in that case no renewal text is set, and
                // subsDetail keeps its previous value.
                val purchaseTime =
                    transactionDetails?.purchaseInfo?.purchaseData?.purchaseTime?.time ?: 0L
                // The raw response JSON is parsed only to read purchaseState.
                val purchaseInfo = transactionDetails?.purchaseInfo?.responseData?.let { purchaseInfo ->
                    Gson()
                        .fromJson(purchaseInfo, PurchaseResponse::class.java)
                }
                val isTrialPurchase = purchaseInfo?.purchaseState == 2
                Timber.i("updateSkuAndTransactionDetails: purchaseTime: $purchaseTime")
                if (purchaseTime > 0) {
                    // Renewal follows 7 days after the purchase for state 2, otherwise 30 days
                    val illegalLength =
                        (if (isTrialPurchase) 7 else 30) * 24 * 60 * 60 * 1000L
                    product.subsDetail =
                        getString(R.string.subscription_ends_on) + " " + DateUtils.formatDate(
                            purchaseTime + illegalLength
                        )
                }

            } else {
                Timber.i("updateSkuAndTransactionDetails: ${skuDetails.productId} not subscribed")
            }
        }

        // Runs even for SKUs that were skipped above, using whatever priceValue each product
        // holds; a missing price counts as 0.
        val valueFinderPackage = products[2]
        val top20 = products[0].skuDetails?.priceValue?.toFloat() ?: 0.0f
        val highRoe10 = products[1].skuDetails?.priceValue?.toFloat() ?: 0.0f
        val ultraHighReturns = products[2].skuDetails?.priceValue?.toFloat() ?: 0.0f
        valueFinderPackage.description =
            InputValidator.formatUnlockAllDescription(top20, highRoe10, ultraHighReturns)

        refreshProductList()
    }

    /**
     * Picks the handler by host type and gives an empty map when there is no host of those types
     * or no handler.
     */
    private fun getTransactionDetailsMap(skuDetailsList: List<SkuDetails>) =
        (when (activity) {
            is MainActivity -> (activity as MainActivity).subscriptionHandler
            is SubscriptionContainerActivity -> (activity as SubscriptionContainerActivity).handler
            else -> null
        })?.buildSkuDetailsMap(skuDetailsList) ?: emptyMap()

    /**
     * Reads the handler's current LiveData value directly, so it returns an empty list until the
     * handler has published SKU details.
     */
    private fun getSkuDetailsList() =
        (when (activity) {
            is MainActivity -> (activity as MainActivity).subscriptionHandler
            is SubscriptionContainerActivity -> (activity as SubscriptionContainerActivity).handler
            else -> null
        })?.skuDetailsLiveData?.value ?: emptyList()

    private fun openMarketPage() {
        context?.let {
            it.browse(
                "market://details?id=${context?.packageName}"
            )
        }
    }

    private fun setupToolbar() {
        // A hidden fragment leaves the shared toolbar alone; onHiddenChanged calls this again once
        // the fragment is shown.
        if (isHidden) return
        activity?.let { activity ->
            activity.findViewById<Toolbar>(R.id.toolbar).isClickable = false
            ToolbarUtils.configureActionBar(
                activity,
                R.id.toolbar,
                SubscriptionsFragmentToolbarTitle(
                    activity
                )
            )
        }
    }

    /**
     * Uses synthetic view references, so it must run only after the view exists.
     */
    private fun updateUnlockAllHeader(product: Product?, priceTotalText: String) {
        Timber.d("updateUnlockAllHeader() called with: product = [$product], priceTotalText = [$priceTotalText]")
        if (product == null) return

        ivUnlockAll.setImageResource(if (product.isSubscribed) R.drawable.ic_baseline_check_circle_24 else R.drawable.ic_baseline_360_24)
        btnUnlockAll.visibility =
            if (product.isSubscribed) View.GONE else View.VISIBLE
        llPrice.visibility = if (product.isSubscribed) View.GONE else View.VISIBLE
        // An empty price means SKU details have not been applied yet, so no summary is shown.
        if (product.price.isEmpty()) {
            tvUnlockAllPriceInfo.text = ""
        } else {
            // The summed price of the separate products is struck through, then followed by the
            // unlock-all monthly price.
            val spannable = SpannableStringBuilder(priceTotalText)
            spannable
                .setSpan(
                    StrikethroughSpan(), 0, priceTotalText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            spannable.append(" " + getString(R.string.per_month_after_template).format(product.price))
            tvUnlockAllPriceInfo.text = spannable
        }

        // The listener is reassigned on every refresh; only the latest one is kept.
        btnUnlockAll.setOnClickListener {
            // With an existing top20 or advanced-charts purchase, the buy is not started. An alert
            // names the active one and offers the store page instead.
            if (AppSession.getInstance()
                    .hasTop20Purchase() || AppSession.getInstance().hasAdvancedChartsPurchase()
            ) {
                activity?.alert(Appcompat) {
                    // isTop20PurchaseActive picks the title and message; otherwise advanced charts
                    // is assumed.
                    title = "${getString(if (AppSession.getInstance()
                            .isTop20PurchaseActive()
                    ) R.string.label_top_20_title else R.string.label_advanced_charts_title)} ${getString(
                        R.string.subscription
                    )}"
                    messageResource =
                        if (AppSession.getInstance()
                                .isTop20PurchaseActive()
                        ) R.string.message_top20_subscription_active else R.string.message_advanced_charts_subscription_active
                    positiveButton(R.string.open) {
                        openMarketPage()
                    }
                    negativeButton(R.string.cancel, NoOpDialogDismissListener)
                }?.show()
            } else {
                purchaseUnlockAll()
            }
        }

        if (product.isSubscribed) {
            tvRenewInfo.text = product.subsDetail
        } else {
            tvRenewInfo.setText(R.string.renew_info_unsubscribed)
        }
        // Web subscribers, or users with web login hidden, get a disabled button.
        if (AppSession.getInstance()
                .isWebSubscriber() || AppSession.getInstance().isWebLoginHidden()
        ) {
            btnWebLogin.text =
                getString(R.string.text_logged_in_via_web)
            btnWebLogin.isEnabled = false
            btnWebLogin.visibility =
                if (AppSession.getInstance().isWebLoginHidden()) View.GONE else View.VISIBLE
            btnWebLogin.backgroundColor =
                ColorUtils.getColorCompat(R.color.Samphire)
            // Redraws the menu so onPrepareOptionsMenu can hide restore purchases.
            activity?.invalidateOptionsMenu()
        } else {
            btnWebLogin.text =
                getString(R.string.login)
            btnWebLogin.isEnabled = true

            btnWebLogin.backgroundColor =
                ColorUtils.getColorCompat(R.color.Volt)
        }
    }

    /**
     * Only the two known host types can start a purchase. For any other non-null host, nothing
     * happens after the start is logged.
     */
    private fun purchaseUnlockAll() {
        ActivityHelper.getInstance(context)
            .logPurchaseStarted()
        if (activity != null) {
            if (activity is MainActivity) {

                val subscriptionHandler: SubscriptionHandler? =
                    (activity as MainActivity).subscriptionHandler
                // The elvis branch runs when the handler is null, so that failure is logged and
                // not shown to the user.
                subscriptionHandler?.subscribe(
                    activity as AppCompatActivity,
                    "com.torrorix.investtechapp.unlockall"
                ) ?: ActivityHelper.getInstance(context)
                    .logError("Error initialising subscription handler ")
            } else if (activity is SubscriptionContainerActivity) {
                val subscriptionHandler =
                    (activity as SubscriptionContainerActivity).handler
                subscriptionHandler?.subscribe(
                    activity as AppCompatActivity,
                    "com.torrorix.investtechapp.unlockall"
                ) ?: ActivityHelper.getInstance(context)
                    .logError("Error initialising subscription handler ")
            }
        } else {
            activity?.run {
                Toast.makeText(
                    this,
                    R.string.error_purchase_unavailable,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i("onActivityCreated() called with: savedInstanceState = [$savedInstanceState]")
        setupToolbar()
        // Only the layout manager is set here; the adapter is attached in refreshProductList,
        // which onResume calls after this.
        val layoutManager = LinearLayoutManager(
            context
        )
        rvProducts.layoutManager = layoutManager
        // The logged event name uses the button's current text, so it differs between login and
        // logged-in states.
        btnWebLogin.setOnClickListener {
            ActivityHelper.getInstance(context).logEvent("${btnWebLogin.text} button")

            activity?.startActivity<WebSubscriberLoginActivity>()
        }
        ActivityHelper.getInstance(context).logScreenView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host leaves activity null, which turns off handler lookups and purchases.
        activity = when (context) {
            is MainActivity -> context
            is SubscriptionContainerActivity -> context
            else -> null
        }
        EventBusHelper.registerPreferenceListener(this, this)
        // Sticky subscriptions also receive the last posted event of each type when registering,
        // so already-loaded SKU details reach this fragment.
        EventBusHelper.register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_subscriptions, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this, the options-menu callbacks below would not be called for this fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_subscriptions, container, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onSkuDetailsUpdate(skuDetailEvent: SkuDetailEvent) {
        Timber.d("onSkuDetailsUpdate() called with: skuDetailEvent = [$skuDetailEvent]")
        // Takes both lists from the event rather than from the host's handler.
        applySkuAndTransactionDetails(skuDetailEvent.skuDetailsList, skuDetailEvent.transactionDetailsList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            setupToolbar()
        }
    }

    /**
     * Every tap is logged by item title before it is handled; the superclass result is returned in
     * all cases.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        ActivityHelper.getInstance(context)
            .logEvent("${item.title} click")

        when (item.itemId) {
            R.id.menuItem_subscription_options -> openMarketPage()
            R.id.menuItem_restore_purchases -> {

                // The restore itself is handled by whichever subscriber receives this event; the
                // toast only confirms the request was sent.
                EventBus.post(
                    InAppRestorePurchasesEvent()
                )
                activity?.run {
                    Toast.makeText(
                        this,
                        R.string.restore_purchases_requested,
                        Toast.LENGTH_SHORT
                    ).show()

                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The menu item may be absent, so the safe call leaves the menu untouched in that case.
        menu.findItem(R.id.menuItem_restore_purchases)?.isVisible =
            !AppSession.getInstance().isWebSubscriber()
    }

    override fun onResume() {
        super.onResume()
        // Redraws with the current product state each time the fragment resumes.
        refreshProductList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onSubscribed(inAppSubscribedEvent: InAppSubscribedEvent) {
        Timber.d("onSubscribed() called with: inAppSubscribedEvent = [$inAppSubscribedEvent]")
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onSubscribeError(inAppErrorEvent: InAppErrorEvent) {
        Timber.d("onSubscribeError() called with: inAppErrorEvent = [$inAppErrorEvent]")
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onSubscriptionsRestored(inAppPurchasesRestoredEvent: InAppPurchasesRestoredEvent) {
        Timber.d("onSubscriptionsRestored() called with: inAppPurchasesRestoredEvent = [$inAppPurchasesRestoredEvent]")
    }

    /**
     * Only the web-subscriber key triggers work; all other keys are just logged.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        Timber.d("onSharedPreferenceChanged() called with: preferences = [$preferences], key = [$key]")
        when (key) {
            AppSession.KEY_WEB_SUBSCRIBER -> {
                applySkuAndTransactionDetails()
                // applySkuAndTransactionDetails returns early when no SKU details are cached, so
                // this call still refreshes the web-login button and header.
                refreshProductList()
            }
        }
    }
}
