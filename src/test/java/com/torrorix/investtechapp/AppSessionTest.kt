/*
 * Checks that AppSession, its preferences view, ActivityHelper and ThemePreferences all read and
 * write one shared store, so a value written one way is read back another way. Each step writes as
 * one screen does and asserts what a different screen reads, and the trailing comments name those
 * screens. Every test starts from Robolectric's fresh application, so the first assertions in each
 * one check the stored defaults.
 */
package com.torrorix.investtechapp

import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.ThemeManager
import com.torrorix.investtechapp.utils.ThemeManager.ThemeMode
import com.torrorix.investtechapp.utils.ThemeManager.ThemePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppSessionTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun whatOneScreenWritesTheOthersRead() {
        AppSession.getInstance().introSeen = true // IntroActivity
        assertTrue(AppSession.preferences().hasCompletedIntro()) // MainActivity

        // 992 is what marketCode reads before any market has been written.
        assertEquals("992", AppSession.preferences().marketCode) // no market chosen yet
        AppSession.preferences().marketName = "Paris" // MarketsActivity
        AppSession.preferences().marketCode = "993"
        assertEquals("Paris", AppSession.getInstance().marketName) // NewsletterActivity
        assertEquals("993", AppSession.preferences().marketCode) // SearchActivity

        AppSession.getInstance().isNewsletterSubscribed = true // NewsletterActivity
        AppSession.getInstance().subscribedEmail = "a@b.example"
        assertTrue(AppSession.preferences().isNewsletterSubscribed) // SettingsFragment
        assertEquals("a@b.example", AppSession.getInstance().subscribedEmail)
        // ActivityHelper writes the same subscription flag, so clearing it there shows up through
        // preferences.
        ActivityHelper.getInstance(context).setNewsletterSubscribed(false)
        assertFalse(AppSession.preferences().isNewsletterSubscribed)

        // The web and plain credential properties read the same stored pair, so the background
        // check sees what the first check wrote.
        AppSession.preferences().webUsername = "user" // SubscriptionHandler's check
        AppSession.preferences().webPassword = "md5"
        assertEquals("user", AppSession.preferences().username) // its background re-check
        assertEquals("md5", AppSession.preferences().password)
        // A raw boolean written under web_subscription_success is what isWebSubscriber reads.
        ActivityHelper.with(context).putBoolean("web_subscription_success", true) // login screen
        assertTrue(AppSession.getInstance().isWebSubscriber())
    }

    @Test
    fun onlyStoredPurchasesGrantAccess() {
        val session = AppSession.getInstance()
        // With nothing stored, no access or purchase check is true.
        assertFalse(session.hasTop20Access || session.isPremium() || session.hasTop20Purchase() ||
                session.isTop20Subscribed() || session.isUnlockAllSubscribed() || session.isWebSubscriber())

        // The top 20 subscription flag on its own grants top 20 access and counts as a purchase,
        // but not as an active purchase or as premium.
        session.setTop20Subscribed(true) // SubscriptionsActivity
        assertTrue(AppSession.preferences().hasTop20Access()) // MainActivity
        assertTrue(session.hasTop20Access && session.hasTop20Purchase()) // FirebaseMsgService, SubscriptionsFragment
        assertFalse(session.isTop20PurchaseActive() || session.isPremium())

        // Unlock all is the flag that makes both isUnlockAllSubscribed and isPremium true.
        AppSession.preferences().unlockAllUnlocked = true // SubscriptionHandler
        assertTrue(session.isUnlockAllSubscribed() && AppSession.preferences().isPremium())
    }

    @Test
    fun chosenThemeIsStoredOnceAndLoadedBack() {
        // An empty theme key means no theme has been chosen yet, and loading then gives a mode
        // that is not dark.
        assertTrue(AppSession.preferences().themeKey().isEmpty()) // MainActivity prompts for a theme
        assertFalse(ThemePreferences.load(context).isDark)

        ThemePreferences.save(ThemeMode.DARK) // ChooseThemeActivity
        assertEquals("dark", AppSession.preferences().themeKey()) // SettingsFragment
        ThemePreferences.load(context).apply { // BaseActivity
            assertTrue(isDark)
            assertEquals(R.style.AppTheme_Dark, themeRes())
        }
        // The current theme's key maps back through indexOfTheme to its own position in the
        // theme_keys array.
        val index = ThemeManager.indexOfTheme(context, ThemeManager.currentTheme(context).key())
        assertEquals("dark", context.resources.getStringArray(R.array.theme_keys)[index])

        // A raw key passed to setTheme loads back as the matching ThemeMode.
        AppSession.preferences().setTheme("light") // the settings list
        assertEquals(ThemeMode.LIGHT, ThemePreferences.load(context))
    }
}
