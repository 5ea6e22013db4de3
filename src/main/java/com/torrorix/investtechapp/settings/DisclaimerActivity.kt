/*
 * Shows the disclaimer either as a plain page or as a prompt that returns a result. A launcher
 * that passes "show_as_prompt" as true gets Agree and Decline buttons, which finish with RESULT_OK
 * or RESULT_CANCELED. Otherwise the up arrow is shown and the button row is hidden.
 */
package com.torrorix.investtechapp.settings

import android.os.Bundle
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.colors.hide
import com.torrorix.investtechapp.utils.colors.setupToolbar

class DisclaimerActivity : BaseActivity() {

    private val showAsPrompt: Boolean by lazy {
        // Falls back to false when there is no intent or the extra is missing. Being lazy, it is
        // read on first use in onCreate.
        intent?.getBooleanExtra("show_as_prompt", false) ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disclaimer)

        ActivityHelper.getInstance(this).setup(this)
        setupToolbar(R.id.toolbar) {
            // Prompt mode drops the up arrow, so the visible exits are the two buttons.
            setDisplayHomeAsUpEnabled(!showAsPrompt)
            setHomeAsUpIndicator(R.drawable.ic_back_arrow_24dp)
            setTitle(R.string.disclaimer)
        }
        if (showAsPrompt) {
            findViewById<MaterialButton>(R.id.btnAgree)!!.setOnClickListener {
                // The launching screen reads this code to learn whether the user agreed.
                setResult(RESULT_OK)
                finish()
            }
            findViewById<MaterialButton>(R.id.btnDecline)!!.setOnClickListener {
                setResult(RESULT_CANCELED)
                finish()
            }
        } else {
            // The !! throws if the layout lacks this row.
            findViewById<LinearLayout>(R.id.llAgreeDisagree)!!.hide(true)
        }
    }
}
