/*
 * Test helpers: waitFor polls a condition while running the main looper, and logged collects the
 * Timber messages written during a block.
 */
package com.torrorix.investtechapp

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

/** Runs the main looper until [done], as the app's main thread would, for at most ten seconds. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    // The deadline is checked before each round, and the final assertion calls done once more, so
    // a condition that becomes true on the last pass still passes.
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue("timed out", done())
}

/** What Timber logs while [block] runs. */
fun logged(block: () -> Unit): List<String> {
    val messages = mutableListOf<String>()
    val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            messages += message
        }
    }
    Timber.plant(tree)
    try {
        block()
    } finally {
        // Uprooting in finally keeps a block that throws from leaving the tree planted for the
        // tests that follow.
        Timber.uproot(tree)
    }
    return messages
}
