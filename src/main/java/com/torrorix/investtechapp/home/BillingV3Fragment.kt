/*
 * Shows the in-app subscription products and an unlock-all header, merging SKU details from the
 * host activity's SubscriptionHandler with subscription flags from AppSettings. Sticky EventBus
 * events for SKU details and new subscriptions both run refreshSkuDetails, which updates the
 * shared SubscriptionHandler.productList entries in place and then rebuilds the header and the
 * RecyclerView adapter from them. The host activity is captured in onAttach and the view binding
 * in onCreateView; EventBus registration happens in onActivityCreated, with unregistration in
 * onDestroyView. Purchase and management actions go either to the handler or to Play's
 * subscription page in a Custom Tab, and pendingRefresh carries a purchase re-query across the
 * trip to that page until onResume.
 */
package com.torrorix.investtechapp.home

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.torrorix.investtechapp.AppSettings
import com.torrorix.investtechapp.MainActivity
import com.torrorix.investtechapp.MainInterface
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.databinding.BillingV3Binding
import com.torrorix.investtechapp.home.adapters.ProductAdapter
import com.torrorix.investtechapp.home.events.InAppSubscribedEvent
import com.torrorix.investtechapp.home.events.SkuDetailEvent
import com.torrorix.investtechapp.home.models.ProductIAB
import com.torrorix.investtechapp.in_app.SubscriptionContainerActivity
import com.torrorix.investtechapp.in_app.SubscriptionHandler
import com.torrorix.investtechapp.in_app.SubscriptionsActivity
import com.torrorix.investtechapp.utils.Analytics
import com.torrorix.investtechapp.utils.calculateSavings
import com.torrorix.investtechapp.utils.formatDate
import com.torrorix.investtechapp.utils.formatPrice
import com.torrorix.investtechapp.utils.getColorCompat
import com.torrorix.investtechapp.utils.ui.registerPreferenceListener
import com.torrorix.investtechapp.utils.ui.setupToolbar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.backgroundColor

import timber.log.Timber

class BillingV3Fragment : Fragment(R.layout.fragment_billing_v3), LifecycleOwner, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in onCreateView and null before that; methods that touch views return early or use safe
     * calls while it is null.
     */
    private var binding: BillingV3Binding? = null
    /**
     * Host captured in onAttach, kept only when it is a MainActivity or
     * SubscriptionContainerActivity so the subscription handler can be read from it; null for any
     * other host.
     */
    private var activity: AppCompatActivity? = null
    /**
     * Set when the unlock-all dialog sends the user to Play's subscription management; onResume
     * consumes it to re-query purchases on return.
     */
    private var pendingRefresh = false

    /**
     * Refreshes the state of all products from the loaded SKU details
     */
    private fun refreshSkuDetails() {
        val list = skuDetailsList
        list.forEachIndexed { index, skuDetails ->
            val productIAB = SubscriptionHandler.productList.firstOrNull { product: ProductIAB -> product.sku == skuDetails.sku }
            if (productIAB != null) {
                productIAB.skuDetails = skuDetails
                // Subscription state comes from the AppSettings flags, not from the SKU details;
                // any SKU not listed here counts as not subscribed.
                productIAB.isSubscribed = when (skuDetails.sku) {
                    "com.torrorix.investtechapp.unlockall" -> AppSettings.instance().isUnlockAllSubscribed
                    "com.torrorix.investtechapp.top20" -> AppSettings.instance().isTop20Subscribed
                    "com.torrorix.investtechapp.advancedcharts" -> AppSettings.instance().isAdvancedChartsSubscribed
                    else -> false
                }
                productIAB.price = skuDetails.price

                if (productIAB.isSubscribed) {
                    // Only subscribed products get this: the first purchase with the same SKU and
                    // a positive purchaseTime supplies the date shown after the
                    // subscription_ends_on text.
                    subscriptionHandler?.purchases?.value?.firstOrNull { it.sku == skuDetails.sku }?.let { purchase: Purchase ->
                        if (purchase.sku == skuDetails.sku && purchase.purchaseTime > 0) {
                            productIAB.subsDetail = getString(R.string.subscription_ends_on) + " " + formatDate(purchase.purchaseTime)
                        }
                    }
                }
            }
        }
        // With details loaded, the product at index 2 gets a savings description from the
        // micro-unit prices at indices 0, 1 and 2 (a missing price counts as 0) and the list is
        // rebuilt; with no details yet, the handler is asked to refresh purchases instead.
        if (list.isNotEmpty()) {
            SubscriptionHandler.productList[2]
                    .description = calculateSavings(
                    SubscriptionHandler.productList[0].skuDetails?.priceAmountMicros?.toFloat() ?: 0.0f,
                    SubscriptionHandler.productList[1].skuDetails?.priceAmountMicros?.toFloat() ?: 0.0f,
                    SubscriptionHandler.productList[2].skuDetails?.priceAmountMicros?.toFloat() ?: 0.0f)
            setupProductList()
        } else {
            subscriptionHandler?.refreshPurchases()
        }
    }

    /**
     * Get the total price of products if purchased separately
     *
     * @param productList all products
     * @return totalPrice in String format
     */
    private fun buildTotalPriceText(productList: List<ProductIAB>): String {
        // Sums prices in whole currency units, priceAmountMicros divided by 1,000,000, so
        // 1,990,000 and 2,990,000 micros give about 4.98; products without details add 0.
        var totalPriceFloat = 0f
        for (productIAB in productList) {
            totalPriceFloat += (productIAB.skuDetails?.priceAmountMicros?.div(1000000f)) ?: 0f
        }
        val price = productList[0].skuDetails?.price
        val digits = IntArray(10) { it }
        // Everything before the first digit is taken as the currency prefix
        val index: Int = price?.indexOfFirst { charItem -> charItem.isDigit() && digits.contains(Integer.valueOf(charItem.toString())) } ?: 0
        var priceBulletinText = ""
        // For a first price of "$1.99" the first digit is at index 1, so the prefix is "$" and the
        // result is "$ " plus the formatted total; a null price, one starting with a digit, or one
        // with no digit (index -1) gives an empty prefix.
        if (index > 0) {
            priceBulletinText = (if (index in 1..(price?.length ?: 0)) price?.substring(0, index) else "") ?: ""
        }
        return "$priceBulletinText ${formatPrice(totalPriceFloat.toString())}"
    }

    private val skuDetailsList: List<SkuDetails>
        get() {
            // Empty when the host is neither supported activity type or its handler holds no value
            // yet.
            var list = emptyList<SkuDetails>()
            val activity = activity
            if (activity is MainActivity) {
                list = activity.subscriptionHandler?.skuDetails?.value ?: list
            }
            if (activity is SubscriptionContainerActivity) {
                list = activity.subscriptionHandler?.skuDetails?.value ?: list
            }
            return list
        }

    /**
     * Checks MainActivity first, then SubscriptionContainerActivity; null for any other host.
     */
    private val subscriptionHandler: SubscriptionHandler?
        get() {
            (activity as? MainActivity)?.subscriptionHandler?.let { return it }
            return (activity as? SubscriptionContainerActivity)?.subscriptionHandler
        }

    /**
     * Set up list of products
     */
    private fun setupProductList() {
        // The last product is the unlock-all bundle, the others are listed individually
        val unlockAll = SubscriptionHandler.productList.last()
        val productList = SubscriptionHandler.productList.subList(0, SubscriptionHandler.productList.size - 1)
        // The header shows this sum of the individual prices struck through, next to the bundle's
        // own monthly price.
        val totalPriceText: String = buildTotalPriceText(productList)
        updateUnlockAllHeader(unlockAll, totalPriceText)

        // A new adapter is built on every refresh; tapping a row opens SubscriptionsActivity for
        // that row's SKU.
        val productAdapter = ProductAdapter(context, productList,
                { _: View, sku: String ->
                    SubscriptionsActivity.start(activity, sku)
                })
        binding?.rvProducts?.adapter = productAdapter
    }

    private fun openSubscriptionManagement() {
        // Opens the Play Store subscription page for this app's package in a Custom Tab.
        CustomTabsIntent.Builder().build().launchUrl(requireContext(), Uri.parse("https://play.google.com/store/account/subscriptions?package=" + activity?.packageName))
    }

    /**
     * Sets up the host activity's toolbar for this screen
     */
    private fun showSignInDialog() {

        // A hidden instance leaves the host's toolbar untouched.
        if (this.isHidden) {
            return
        }
        activity?.run {
            (this as MainInterface).headerView.isClickable = false
            setupToolbar(this, R.id.toolbar, SignInDialogConfigurer(this))
        }
    }

    private fun updateUnlockAllHeader(product: ProductIAB?, priceTotalText: String) {
        // Nothing to update without a view
        val binding = binding ?: return
        Timber.d("updateUnlockAllHeader() called with: product = [$product], priceTotalText = [$priceTotalText]")

        if (product == null) {
            return
        }

        // Subscribed state swaps the icon and hides both the buy button and the price block.
        binding.ivUnlockAll.setImageResource(if (product.isSubscribed) R.drawable.ic_baseline_check_circle_24 else R.drawable.ic_baseline_360_24)
        binding.btnUnlockAll.visibility = if (product.isSubscribed) View.GONE else View.VISIBLE
        binding.llPrice.visibility = if (product.isSubscribed) View.GONE else View.VISIBLE

        // Price not available yet
        if (product.price.isEmpty()) {
            binding.tvUnlockAllPriceInfo.text = ""
        } else {
            // The span covers only the original total, so the monthly price template appended next
            // stays unstruck.
            val ssb = SpannableStringBuilder(priceTotalText)
            ssb.setSpan(
                    StrikethroughSpan(),
                    0,
                    priceTotalText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ssb.append(" " + getString(R.string.per_month_after_template).format(product.price))
            binding.tvUnlockAllPriceInfo.text = ssb
        }
        binding.btnUnlockAll.setOnClickListener {
            // Anyone who already owns unlock-all or has any active subscription gets a dialog
            // leading to Play's management page instead of a new purchase; its title and message
            // depend on whether the user is signed in.
            if (AppSettings.instance().isUnlockAllPurchased || AppSettings.instance().isAnySubscriptionActive) {
                activity?.run {
                    alert(Appcompat) {
                        this.title = getString(if (AppSettings.instance().isSignedIn) R.string.renew else R.string.change) +
                                " " +
                                getString(R.string.subscription)
                        messageResource = if (AppSettings.instance().isSignedIn) R.string.renew_current_subscription else R.string.change_account_change_subscription
                        positiveButton(R.string.open) {
                            // Set before leaving the app so onResume refreshes purchases when the
                            // user comes back.
                            pendingRefresh = true
                            openSubscriptionManagement()
                        }
                        negativeButton(R.string.cancel, {})
                    }.show()
                }
            } else {
                subscriptionHandler?.launchSubscriptionFlow()
            }
        }
        if (product.isSubscribed) {
            binding.tvRenewInfo.text = product.subsDetail
        } else {
            binding.tvRenewInfo.setText(R.string.price_withheld)
        }

        // The web-login button is enabled only when the user is neither web-logged-in nor a web
        // subscriber; otherwise it is disabled, and hidden entirely for web subscribers.
        if (!AppSettings.instance().isWebLoggedIn && !AppSettings.instance().isWebSubscriber) {
            binding.btnWebLogin.text = getString(R.string.login)
            binding.btnWebLogin.isEnabled = true
            binding.btnWebLogin.backgroundColor = getColorCompat(R.color.Volt)
        } else {
            binding.btnWebLogin.text = getString(R.string.text_logged_in_via_web)
            binding.btnWebLogin.isEnabled = false
            binding.btnWebLogin.visibility = if (AppSettings.instance().isWebSubscriber) View.GONE else View.VISIBLE
            binding.btnWebLogin.backgroundColor = getColorCompat(R.color.Samphire)
            // Refresh the options menu
            activity?.invalidateOptionsMenu()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Registration comes before the binding check, so sticky SKU and subscription events still
        // reach refreshSkuDetails when no view was created.
        EventBus.getDefault().register(this)
        if (this.binding == null) {
            return
        }
        val binding = this.binding!!
        Timber.d("onActivityCreated() called with: savedInstanceState = [$savedInstanceState]")
        showSignInDialog()

        binding.rvProducts.layoutManager = LinearLayoutManager(context)

        // The listener reaches the host activity through activityOf.
        binding.btnWebLogin.setOnClickListener(WebLoginClickListener(binding, this, savedInstanceState))
        val analytics = Analytics.get(context)
        analytics.flush()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = when (context) {
            is MainActivity -> context
            is SubscriptionContainerActivity -> context
            else -> null
        }
        // Subscribe to preference changes
        registerPreferenceListener(this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_billing, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Needed for onCreateOptionsMenu to be called so menu_billing appears.
        setHasOptionsMenu(true)
        binding = BillingV3Binding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Logs the selected menu item, then refreshes purchases or opens subscription management
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Analytics.get(context)
                .logEvent("${item.title} click")
        when (item.itemId) {
            R.id.action_purchase -> {
                subscriptionHandler?.queryPurchases()
                subscriptionHandler?.refreshPurchases()
            }
            R.id.action_restore_subscription -> openSubscriptionManagement()
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        if (pendingRefresh) {
            // Cleared first so the refresh runs once per return from the management page.
            pendingRefresh = false

            subscriptionHandler?.queryPurchases()
            subscriptionHandler?.refreshPurchases()
        }
    }

    /**
     * Called by EventBus when new In-app product is updated
     *
     * @param skuDetailEvent event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onSkuDetailsUpdate(skuDetailEvent: SkuDetailEvent) {
        // Being sticky, the last posted event is also delivered at registration, so the list
        // builds even if details loaded before this fragment existed.
        Timber.d("onSkuDetailsUpdate() called with: skuDetailEvent = [$skuDetailEvent]")
        refreshSkuDetails()
    }

    /**
     * Called by EventBus when a subscription has been made
     *
     * @param inAppSubscribedEvent event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onSubscribed(inAppSubscribedEvent: InAppSubscribedEvent) {
        Timber.d("onSubscribed() called with: inAppSubscribedEvent = [$inAppSubscribedEvent]")
        // The event's contents are not read; everything is recomputed from the current SKU details
        // and AppSettings flags.
        refreshSkuDetails()
    }

    // Not used
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
    }

    companion object {
        /**
         * Exposes the private host-activity field to WebLoginClickListener; null when the host is
         * not a supported activity.
         */
        fun activityOf(fragment: BillingV3Fragment): AppCompatActivity? {
            return fragment.activity
        }
    }
}
