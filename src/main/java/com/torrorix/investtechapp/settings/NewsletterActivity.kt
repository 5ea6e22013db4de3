/*
 * Lets the user subscribe an email address to the newsletter and shows the selected market.
 * onPostCreate prefills the stored email and validates it on tap. subscribe then sends the request
 * asynchronously and, on HTTP 200, saves the subscribed flag and email before finishing.
 * setLoading disables input while a request is pending. The market label is rebuilt whenever the
 * "selected_market_name" preference changes, through the listener registered in onCreate. Tapping
 * the label opens MarketsActivity.
 */
package com.torrorix.investtechapp.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.market.MarketsActivity
import com.torrorix.investtechapp.utils.AnalyticsHelper
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.InputValidator
import com.torrorix.investtechapp.utils.colors.hide
import com.torrorix.investtechapp.utils.colors.addTextChangedListener
import com.torrorix.investtechapp.utils.colors.EventBusHelper
import com.torrorix.investtechapp.utils.colors.resolveColor
import com.torrorix.investtechapp.utils.colors.setupToolbar
import com.torrorix.investtechapp.utils.colors.show
import com.torrorix.investtechapp.utils.fromHtml
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class NewsletterActivity : BaseActivity(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Uses ?. so a view missing from the layout is skipped rather than throwing.
     */
    private fun setLoading(isLoading: Boolean) {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        if (isLoading)
            progressBar?.show()
        else
            progressBar?.hide(true)
        findViewById<EditText>(R.id.etEmail)?.isEnabled = !isLoading
        // The same view is looked up as a FloatingActionButton elsewhere. That works here because
        // FloatingActionButton is an ImageButton subclass.
        findViewById<ImageButton>(R.id.fabSubscribe)?.isEnabled = !isLoading
    }

    private fun subscribe(email: String) {
        Timber.d("subscribeNewsletter() called with: email = [$email]")
        setLoading(true)
        // enqueue returns at once, and the result arrives later in onResponse or onFailure.
        // Loading stays on until one of them runs.
        ApiClientProvider.service().subscribeNewsletter(email)
            .enqueue(object : Callback<Unit> {

                override fun onResponse(call: Call<Unit>, response: Response<Unit>?) {
                    // Only an exact 200 counts as success, so a 201 or 204 shows the error toast.
                    if (response != null && response.code() == 200) {
                        AppSession.preferences().isNewsletterSubscribed = true
                        Toast.makeText(
                            this@NewsletterActivity,
                            R.string.newsletter_successfully_enrolled,
                            Toast.LENGTH_SHORT
                        ).show()
                        ActivityHelper.getInstance(this@NewsletterActivity).setBackEnabled(true)
                        // Stored together with the subscribed flag. onPostCreate reads it back to
                        // prefill the field the next time the screen opens.
                        AppSession.preferences().subscribedEmail = email
                        AnalyticsHelper.logNewsletterSubscription(email)
                        finish()
                    } else
                        Toast.makeText(
                            this@NewsletterActivity,
                            R.string.newsletter_generic_error,
                            Toast.LENGTH_SHORT
                        ).show()
                    // Runs on both the success and error branches, including after finish() has
                    // been called.
                    setLoading(false)
                }

                // Network or conversion failures land here, with the same toast as a non-200
                // reply.
                override fun onFailure(call: Call<Unit>, t: Throwable) {
                    Toast.makeText(
                        this@NewsletterActivity,
                        R.string.newsletter_generic_error,
                        Toast.LENGTH_SHORT
                    ).show()
                    setLoading(false)
                }

            })
    }

    @SuppressLint("SetTextI18n")
    private fun updateMarketName() {
        val text =
            AppSession.preferences().marketName + " " + fromHtml("&#9662")
        val spannableString = SpannableString(text)
        val sizeInPx =
            findViewById<TextView>(R.id.tvMarketName)!!.textSize.toInt()
        val textColor = ColorStateList.valueOf(resolveColor(R.color.text_color_secondary))
        // The size is taken from the view itself, so the symbol keeps the label's size and only
        // takes the secondary colour.
        val textAppearanceSpan = TextAppearanceSpan(null, 0, sizeInPx, textColor, null)
        // Style the arrow appended after the market name
        spannableString.setSpan(
            textAppearanceSpan,
            spannableString.lastIndexOf(' '),
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tvMarketName)!!.text = spannableString
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newsletter_subscription)
        ActivityHelper.getInstance(this).setup(this)
        setupToolbar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            // Only the first word of the subscription string becomes the title.
            title = getString(R.string.news_letter_subscription).split(" ")[0]
            setHomeAsUpIndicator(R.drawable.ic_back_arrow_24dp)
        }
        EventBusHelper.registerPreferenceListener(this, this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Shows the address saved by the last successful subscription.
        findViewById<TextInputEditText>(R.id.etEmail)!!.setText(AppSession.preferences().subscribedEmail)
        findViewById<TextInputEditText>(R.id.etEmail)!!.addTextChangedListener {
            // Clears any invalid-email error as soon as the user edits the field.
            findViewById<TextInputLayout>(R.id.tilEmail)!!.error = null
        }
        findViewById<FloatingActionButton>(R.id.fabSubscribe)!!.setOnClickListener { _: View? ->
            val email = findViewById<TextInputEditText>(R.id.etEmail)!!.text.toString()
            val til = findViewById<TextInputLayout>(R.id.tilEmail)!!
            // Only an address that passes validation is sent. Otherwise the error is shown and no
            // request is made.
            if (InputValidator.isValidEmail(email)) {
                til.error = null
                subscribe(email)
            } else
                til.error = getString(R.string.err_email_invalid)
        }
        findViewById<TextView>(R.id.tvMarketName)!!.setOnClickListener { _: View? ->
            startActivity(Intent(this, MarketsActivity::class.java))
        }
        updateMarketName()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Other preference keys are ignored.
        when (key) {
            "selected_market_name" -> {
                updateMarketName()
            }
        }
    }
}
