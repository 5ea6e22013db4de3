/*
 * Connects the app to in-app subscription billing and keeps purchase state in the shared
 * preferences. Building a SubscriptionHandler creates and initializes the billing processor and
 * registers it for lifecycle events. When billing reports ready, owned purchases are loaded, store
 * listings go to skuDetailsLiveData, the unlocked and active flags are rebuilt and a periodic web
 * subscription check job is scheduled. Purchases, restores and errors return through the
 * IBillingHandler callbacks, which update preferences, post EventBus events and notify the
 * optional listener. ON_STOP cancels jobs and ON_DESTROY releases the processor.
 */
package com.torrorix.investtechapp.in_app

import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.SuccessActivity
import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.api.WebSubsCheckResponse
import com.torrorix.investtechapp.storage.SessionStore
import com.torrorix.investtechapp.home.events.HomeReloadEvent
import com.torrorix.investtechapp.home.events.InAppErrorEvent
import com.torrorix.investtechapp.home.events.InAppSubscribedEvent
import com.torrorix.investtechapp.home.events.PurchasesRestoredEvent
import com.torrorix.investtechapp.in_app.service.WebSubsCheckJobService
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.AnalyticsHelper
import com.torrorix.investtechapp.utils.ColorUtils
import com.torrorix.investtechapp.utils.EventBus
import com.torrorix.investtechapp.utils.extensions.ColorResolver
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Call
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import timber.log.Timber

// Wraps the billing processor for the in-app subscriptions; listener callbacks are only delivered while the hosting activity is alive
class SubscriptionHandler(private val context: Context?, lifecycle: Lifecycle, private val listener: SubscriptionListener? = null) : BillingProcessor.IBillingHandler, LifecycleObserver {

    /**
     * Assigned once in init. Every use goes through ?., so calls do nothing and
     * handleActivityResult reports false if it is null.
     */
    private var billingClient: BillingProcessor? = null
    /**
     * True only after onBillingInitialized has confirmed both the processor and the billing
     * service; releaseBp resets it.
     */
    private var billingReady = false
    /**
     * Stays null until billing is ready and owned purchases have loaded.
     */
    val skuDetailsLiveData: MutableLiveData<List<SkuDetails>?> = MutableLiveData()

    /**
     * Returns the owned subscription transaction for productId. It is null when the product isn't
     * owned or the processor is absent.
     */
    fun getSkuDetails(productId: String?): TransactionDetails?{
        return billingClient?.getSubscriptionTransactionDetails(productId)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return billingClient?.handleActivityResult(requestCode, resultCode, data) ?: false
    }


    /**
     * The order matters: the processor must exist before initialize, because onBillingInitialized
     * reads billingClient.
     */
    init {
        billingClient = BillingProcessor.newBillingProcessor(context, publicKey, this)
        lifecycle.addObserver(this)
        billingClient?.initialize()
    }


    fun restorePurchases() {
        Timber.d("restorePurchases() called")
        billingClient?.loadOwnedPurchasesFromGoogle()
    }

    fun subscribe(activity: AppCompatActivity, sku: String) {
        Timber.d("subscribe() called with: activity = [$activity], sku = [$sku]")
        // The purchase result comes back through the activity's onActivityResult into
        // handleActivityResult, and from there to onProductPurchased or onBillingError.
        billingClient?.subscribe(activity, sku)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun releaseBp() {
        billingClient?.release()
        billingReady = false
    }

    override fun onPurchaseHistoryRestored() {
        Timber.d("onPurchaseHistoryRestored() called")
        // Re-posting the unchanged listing makes observers rebuild their transaction maps from the
        // restored purchases.
        skuDetailsLiveData.postValue(skuDetailsLiveData.value)
        if (context != null && !(context as Activity).isDestroyed && !context.isFinishing) {
            listener?.onSubscriptionsRestored()
        }
        // Both events are posted whether or not the hosting activity is still alive.
        EventBus.post(PurchasesRestoredEvent())
        EventBus.post(HomeReloadEvent("purchases restored"))
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        Timber.d("onBillingError() called with: errorCode = [$errorCode], error = [$error]")
        // The event is posted before the liveness check, so bus subscribers hear of every error.
        EventBus.post(InAppErrorEvent(errorCode, error))
        if(context == null || (context as Activity).isDestroyed || context.isFinishing) return
        listener?.onSubscribeError(errorCode, error)
    }

    override fun onBillingInitialized() {
        // An availability check that throws counts as not ready, so the callback doesn't crash.
        billingReady = try {
            billingClient?.isInitialized() == true && BillingProcessor.isIabServiceAvailable(context)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        // The true == comparison also covers a null processor. Listings, flags and the job are set
        // up only when billing is ready and owned purchases have loaded.
        if (billingReady && true == billingClient?.loadOwnedPurchasesFromGoogle()) {
            skuDetailsLiveData.value = billingClient?.getSubscriptionListingDetails(productIds)
            Timber.i("onBillingInitialized: skuDetails: ${skuDetailsLiveData.value}")
            refreshInAppPrefs()
            scheduleWebSubsCheckJob()
        }
        if(context == null || (context as Activity).isDestroyed || context.isFinishing) return
        listener?.onSubscriptionInit()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun cancelAllJobs() {
        if (context == null) {
            Timber.e("cancelAllJobs: context is null: ABORTING");
            return
        }
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        scheduler.cancelAll();
    }

    private fun scheduleWebSubsCheckJob() {
        if (context == null) {
            Timber.d("startWebSubsCheckJob: context is null: ABORTING");
            return
        }
        // The web check needs stored credentials, so without a username no job is scheduled.
        if(AppSession.preferences().username.isEmpty()){
            Timber.d("scheduleWebSubsCheckJob: username and password not available: ABORTING")
            return
        }
        val componentName = ComponentName(context.packageName,  WebSubsCheckJobService::class.java.name)
        val builder = JobInfo.Builder(WebSubsCheckJobService.jobId, componentName)
        // setPeriodic takes milliseconds, so 108000000 ms is 30 hours.
        builder.setPeriodic(108000000L)
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val result = scheduler.schedule(builder.build())
        // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so a non-positive value means
        // the job was rejected.
        if (result <= 0) {
            Timber.e("startWebSubsCheckJob: error starting job");
        } else {
            Timber.i("startWebSubsCheckJob: job started");
        }
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        Timber.d("onProductPurchased() called with: productId = [$productId], details = [$details]")

        // Stays empty for a product id outside the three branches, and the success screen still
        // opens with that empty title.
        var title = ""
        when (productId) {
            "com.torrorix.investtechapp.top20" -> {
                AppSession.preferences().top20Unlocked = true
                // The == true comparison turns missing details into false: the product is then
                // unlocked but inactive.
                AppSession.preferences().top20Active = details?.purchaseInfo?.purchaseData?.autoRenewing == true
                title = ColorUtils.getString(R.string.label_top_20_title)
            }
            "com.torrorix.investtechapp.advancedcharts" -> {
                AppSession.preferences().advancedChartsUnlocked = true
                AppSession.preferences().advancedChartsActive = details?.purchaseInfo?.purchaseData?.autoRenewing == true
                title = ColorUtils.getString(R.string.label_advanced_charts_title)
            }
            "com.torrorix.investtechapp.unlockall" -> {
                AppSession.preferences().unlockAllUnlocked = true
                AppSession.preferences().unlockAllActive = details?.purchaseInfo?.purchaseData?.autoRenewing == true
                title = ColorUtils.getString(R.string.label_unlock_all_title)

                try {
                    val responseData = details?.purchaseInfo?.responseData
                    responseData?.let {
                        // A parse failure or a missing key lands in the catch, and the purchase
                        // handling still completes.
                        if(JSONObject(it)["paymentState"] == 2 ){
                            ActivityHelper.DrawerActivityHelperBuilder.create(context).refreshSubscription()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        // Preferences are saved before the success screen and the events, so anything reacting to
        // them reads the new flags.
        SessionStore.save()
        if(context != null) context.startActivity<SuccessActivity>("title" to title)
        if (context != null && !(context as Activity).isDestroyed && !context.isFinishing) {
            listener?.onSubscribed(productId, details)
        }
        EventBus.post(InAppSubscribedEvent(productId, details))
        EventBus.post(HomeReloadEvent("${productId} purchased"))

        ActivityHelper.DrawerActivityHelperBuilder.create(context).refreshHome()
    }
    // Subscription events reported to the hosting screen
    interface SubscriptionListener {
        fun onSubscriptionInit()
        fun onSubscribeError(errorCode: Int, throwable: Throwable?)
        fun onSubscriptionsRestored()
        fun onSubscribed(productId: String, details: TransactionDetails?)
    }

    /**
     * onSuccess is only ever called with true; an inactive account arrives as onError.
     */
    interface PurchaseCallback {
        fun onError(throwable: Throwable?)
        fun onSuccess(isActive: Boolean)
    }


    /**
     * SubscriptionUtils companion object: web subscription check and SKU ordering.
     */
    companion object utils {
        private val productIds = arrayListOf("com.torrorix.investtechapp.top20", "com.torrorix.investtechapp.advancedcharts", "com.torrorix.investtechapp.unlockall")
        /**
         * Resolved once, when the companion first loads, and passed to every processor built in
         * init.
         */
        private var publicKey = ColorResolver.resolve(ColorUtils.getString(R.string.in_app_key))

        /**
         * The defaults take the stored credentials, so callers may pass only the callback.
         */
        fun checkWebSubscription(
                username: String = AppSession.preferences().username,
                passwordMD5: String = AppSession.preferences().password,
                callback: PurchaseCallback) {
            val call = ApiClientProvider.get().checkSubscription(username, passwordMD5)
            call.enqueue(object : Callback<WebSubsCheckResponse> {
                override fun onResponse(call: Call<WebSubsCheckResponse>?,
                                        response: Response<WebSubsCheckResponse>?
                ) {
                    Timber.d("onResponse() called with: response = [${response?.body()}]")
                    if (response?.body() != null) {
                        val responseBearsData = response.body()
                        // Only an access value of exactly "1" counts as active; any other value,
                        // including null, is inactive.
                        val isActive = responseBearsData?.access == "1"
                        val preferences = AppSession.preferences()
                        preferences.webAccess = isActive
                        // Web credentials are kept only while access is active; an inactive answer
                        // clears them.
                        preferences.webUsername = if(preferences.webAccess) username else ""
                        preferences.webPassword = if(preferences.webAccess) passwordMD5 else ""
                        SessionStore.save()
                        AnalyticsHelper.setWebAccess(AppSession.preferences().webAccess)

                        // An inactive account is reported as an error after the preferences were
                        // updated, even though the request succeeded.
                        if (!isActive) {
                            Timber.e("onResponse: ${ColorUtils.getString(R.string.in_app_subscription_inactive)}");
                            callback.onError(Throwable(ColorUtils.getString(R.string.in_app_subscription_inactive_error)))
                        } else {
                            callback.onSuccess(true)
                        }
                    } else {
                        Timber.e("onResponse: Empty response from server");
                        callback.onError(Throwable(ColorUtils.getString(R.string.login_empty_response)))
                    }
                }

                override fun onFailure(call: Call<WebSubsCheckResponse>?, t: Throwable?) {
                    Timber.e("onFailure() called with: call = [$call], t = [$t]")
                    callback.onError(t)
                }
            })
        }

        // Reorders exactly three SKUs for display; any other count yields an empty list
        fun sortSkuDetails(skuDetails: List<SkuDetails>): List<SkuDetails> {
            val sortedList = mutableListOf<SkuDetails>()
            // Example: [A, B, C] becomes [B, A, C].
            if(skuDetails.size == 3){
                sortedList.add(skuDetails[1])
                sortedList.add(skuDetails[0])
                sortedList.add(skuDetails[2])
            }
            return sortedList.toList()

        }

        // Keeps the store details of this app's products, in the order of productIds
        fun filterSkuDetails(skuDetails: List<SkuDetails>): List<SkuDetails> =
            productIds.mapNotNull { id -> skuDetails.firstOrNull { it.productId == id } }

        /**
         * Returns the same result as filterSkuDetails.
         */
        fun buildSkuDetailsList(skuDetails: List<SkuDetails>) = filterSkuDetails(skuDetails)
    }

    /**
     * Rebuilds every flag from owned purchases: unlocked means a transaction exists, and active
     * means it auto-renews. Unlike onProductPurchased, this also resets products that are no
     * longer owned.
     */
    private fun refreshInAppPrefs(){
        Timber.d("refreshInAppPrefs() called")
        billingClient?.let { billing ->
            val top20Details = billing.getSubscriptionTransactionDetails("com.torrorix.investtechapp.top20")
            AppSession.preferences().top20Unlocked = top20Details != null
            AppSession.preferences().top20Active = top20Details?.purchaseInfo?.purchaseData?.autoRenewing == true

            val advancedChartDetails = billing.getSubscriptionTransactionDetails("com.torrorix.investtechapp.advancedcharts")
            AppSession.preferences().advancedChartsUnlocked = advancedChartDetails != null
            AppSession.preferences().advancedChartsActive = advancedChartDetails?.purchaseInfo?.purchaseData?.autoRenewing == true

            val unlockAllDetails = billing.getSubscriptionTransactionDetails("com.torrorix.investtechapp.unlockall")
            AppSession.preferences().unlockAllUnlocked = unlockAllDetails != null
            AppSession.preferences().unlockAllActive = unlockAllDetails?.purchaseInfo?.purchaseData?.autoRenewing == true
        }

        // Analytics values are read back from preferences, so with a null processor they report
        // whatever was stored before.
        AnalyticsHelper.apply {
            setTop20Unlocked(AppSession.preferences().top20Unlocked)
            setTop20Active(AppSession.preferences().top20Active)
            setAdvancedChartsUnlocked(AppSession.preferences().advancedChartsUnlocked)
            setAdvancedChartsActive(AppSession.preferences().advancedChartsActive)
            setUnlockAllUnlocked(AppSession.preferences().unlockAllUnlocked)
            setUnlockAllActive(AppSession.preferences().unlockAllActive)
        }

        Timber.i("refreshInAppPrefs: isTop20Unlocked: ${AppSession.preferences().top20Unlocked},\nisAdvancedChartsUnlocked: ${AppSession.preferences().advancedChartsUnlocked},\nisUnlockAllUnlocked: ${AppSession.preferences().unlockAllUnlocked}")
        Timber.i("refreshInAppPrefs: isTop20Active: ${AppSession.preferences().top20Active},\nisAdvancedChartsActive: ${AppSession.preferences().advancedChartsActive},\nisUnlockAllActive: ${AppSession.preferences().unlockAllActive}")
    }

    /**
     * Builds the same mapping the container activity builds inline: each product id maps to its
     * transaction, or null when not owned. A repeated id keeps the last lookup.
     */
    fun buildSkuDetailsMap(skuDetailsList: List<SkuDetails>): HashMap<String, TransactionDetails?> {
        val skuDetailsMap = HashMap<String, TransactionDetails?>()
        skuDetailsList.forEach {
            val transactionDetails: TransactionDetails? = getSkuDetails(it.productId)
            skuDetailsMap[it.productId] = transactionDetails
        }
        return skuDetailsMap
    }
}
