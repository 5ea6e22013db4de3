/*
 * Shows a message screen that gets BaseActivity's theme and title setup, and closes it when the
 * user taps the floating button, returning to whatever started it.
 */
package com.torrorix.investtechapp

import android.os.Bundle
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.torrorix.investtechapp.utils.ActivityHelper

/**
 * Message
 */
class AppMessageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_app_msg)

        ActivityHelper.getInstance(this).setup(this)

        val fabGotIt: FloatingActionButton = findViewById(R.id.fabGotIt)
        fabGotIt.setOnClickListener {
            finish()
        }
    }
}
