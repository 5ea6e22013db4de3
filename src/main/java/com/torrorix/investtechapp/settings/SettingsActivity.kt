/*
 * Shows the settings screen with a toolbar and up arrow, placing SettingsFragment into the layout
 * once the activity is started.
 */
package com.torrorix.investtechapp.settings

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.utils.colors.replaceFragment
import com.torrorix.investtechapp.utils.colors.setupToolbar

class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setupToolbar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.settings)
        }
        // The replacement waits until the lifecycle reaches STARTED. Each onCreate, recreation
        // included, installs a fresh SettingsFragment.
        lifecycleScope.launchWhenStarted {
            replaceFragment(SettingsFragment())
        }
    }
}
