package com.torrorix.investtechapp.api

import com.torrorix.investtechapp.waitFor
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.api.requests.ApiRequests
import com.torrorix.investtechapp.api.requests.ResourceLiveData
import com.torrorix.investtechapp.api.requests.refresh
import com.torrorix.investtechapp.utils.LoginService
import org.apache.commons.codec.digest.DigestUtils
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import backend.BackendStandIn
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class ApiRequestsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            System.setProperty(ApiClientProvider.BASE_URL_PROPERTY, BackendStandIn.start())
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            BackendStandIn.stop()
            System.clearProperty(ApiClientProvider.BASE_URL_PROPERTY)
        }
    }


    private fun <T> next(liveData: LiveData<Resource<T>>, start: () -> Unit): Resource<T> {
        var result: Resource<T>? = null
        liveData.observeForever { result = it }
        // observeForever may deliver a current value at once, and clearing it means the wait sees
        // only what start produces.
        result = null
        start()
        waitFor { result != null }
        return result!!
    }

    @Test
    fun fetchLoadsTheSelectedMarketsCommentary() {
        AppSession.preferences().marketCode = "993"
        val commentary = ApiRequests.liveData { it.marketCommentary() }

        val resource = next(commentary) { ApiRequests.fetch(commentary, isRefresh = true) }

        assertEquals(resource.statusMessage, ResourceStatus.SUCCESS, resource.status)
        // Detail rows of the first commentary: row 0 holds its text, and row 2 holds a stock with
        // its company.
        val rows = resource.data!!.getDetailLevelRvItems(0)
        assertEquals("Paris holds near 8000", rows[0].text)
        assertEquals("Belvoir Textiles", rows[2].companyName)
    }

    @Test
    fun anotherMarketChosenWhileALoadRunsLoadsThatMarket() {
        AppSession.preferences().marketCode = "992"
        val started = CountDownLatch(1)
        val gate = CountDownLatch(1)
        // The loader blocks for market 992 until the gate opens, so that load finishes only after
        // the market has changed.
        val data = ResourceLiveData {
            AppSession.preferences().marketCode.also { if (it == "992") { started.countDown(); gate.await() } }
        }
        val results = mutableListOf<String?>()
        val screen = Observer<Resource<String>> { results += it.data }
        try {
            data.observeForever(screen)
            // Waits until the 992 load has really begun before the screen stops.
            started.await()
            // the screen stops while the load for 992 runs, another market is chosen, the screen starts again
            data.removeObserver(screen)
            AppSession.preferences().marketCode = "993"
            data.observeForever(screen)
            waitFor { results.isNotEmpty() }
        } finally {
            // Opening the gate in finally keeps the blocked loader thread from hanging if the wait
            // fails.
            gate.countDown()
        }
        // After the gate opens, a short sleep and an idle give a late 992 result the chance to
        // arrive, so the list must hold only 993.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("993"), results)
    }

    @Test
    fun failedCallsGiveAnErrorWithAMessage() {
        val unknownCompany = ApiRequests.liveData { it.companyChart("no-such-id") }
        val notFound = next(unknownCompany) { unknownCompany.refresh(true) }
        assertEquals(ResourceStatus.ERROR, notFound.status)
        assertTrue(notFound.statusMessage!!.contains("404"))

        // Binding port 0 takes a free loopback port, and closing it at once leaves that port with
        // nothing listening.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty(ApiClientProvider.BASE_URL_PROPERTY, "http://${InetAddress.getLoopbackAddress().hostAddress}:$closedPort/")
        try {
            val top20 = ApiRequests.liveData { it.top20() }
            val unreachable = next(top20) { top20.refresh(true) }
            assertEquals(ResourceStatus.ERROR, unreachable.status)
            assertTrue(unreachable.statusMessage!!.isNotEmpty())
        } finally {
            System.setProperty(ApiClientProvider.BASE_URL_PROPERTY, BackendStandIn.start())
        }
    }

    @Test
    fun loginTellsWebSubscribersFromOthers() {
        val results = mutableListOf<Any?>()
        val callback = object : LoginService.LoginCallback {
            override fun onError(throwable: Throwable?) { results += throwable }
            override fun onSuccess(webSubscriber: Boolean) { results += webSubscriber }
        }
        // Only the matching web credentials report true; the app user and the wrong password both
        // reach onSuccess with false, and the counts do not depend on the order the callbacks
        // arrive in.
        LoginService.instance.login("websub", DigestUtils.md5Hex("web-pass-1"), callback)
        LoginService.instance.login("appuser", DigestUtils.md5Hex("app-pass-2"), callback)
        LoginService.instance.login("websub", DigestUtils.md5Hex("wrong"), callback)
        waitFor { results.size == 3 }
        assertEquals(1, results.count { it == true })
        assertEquals(2, results.count { it == false })
    }
}
