/*
 * Signs a user in by username and password and, when the server reports a web subscriber, checks
 * the web subscription before opening the success screen. A tap on the login button hides the
 * keyboard and calls login(). login() checks the input, hashes the password and calls
 * LoginService. When that call reports a web subscriber, onSubscriptionLogin() checks the
 * subscription with the same username and hash. Both steps store their result flags through
 * ActivityHelper, and showLoading() swaps the button for a progress bar while each request is
 * pending.
 */
package com.torrorix.investtechapp.in_app

import android.os.Bundle
import android.widget.Toast
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.SuccessActivity
import com.torrorix.investtechapp.data.SessionStore
import com.torrorix.investtechapp.home.events.HomeReloadEvent
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.AnalyticsHelper
import com.torrorix.investtechapp.utils.EventBus
import com.torrorix.investtechapp.utils.LoginService
import com.torrorix.investtechapp.utils.NetworkUtils
import com.torrorix.investtechapp.utils.colors.ToolbarUtils
import com.torrorix.investtechapp.utils.colors.hide
import com.torrorix.investtechapp.utils.colors.show
import kotlinx.android.synthetic.main.activity_login.*
import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils
import org.jetbrains.anko.startActivity
import timber.log.Timber

class WebSubscriberLoginActivity : BaseActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_login)
    ToolbarUtils.setup(this, R.id.toolbar) {
      setDisplayHomeAsUpEnabled(true)
      title = getString(R.string.web_subscriber_partner_login)
      setHomeAsUpIndicator(R.drawable.ic_back)
    }

    btnLogin.setOnClickListener {
      ToolbarUtils.hideKeyboard(this)
      login()
    }
  }

  /**
   * Checks run in a fixed order: network first, then that both fields are non-empty. Each failure
   * shows its own toast and sends nothing, so offline with empty fields gives only the no-internet
   * message.
   */
  private fun login() {
    val username = etUsername.text.toString()
    val password = etPassword.text.toString()
    if (NetworkUtils.isOnline()) {
      if (username.isNotEmpty() && password.isNotEmpty()) {
        // the hex-encoded MD5 digest is sent instead of the plain password
        val hashPassword = String(Hex.encodeHex(DigestUtils.md5(password)))
        // Hiding the button while the request is pending stops a second login from being sent;
        // both callbacks turn loading back off.
        showLoading(true)
        LoginService.instance.login(
          username,
          hashPassword,
          object : LoginService.LoginCallback {
            override fun onError(throwable: Throwable?) {
              // The generic error text is shown with the throwable's message appended after a
              // space.
              Toast.makeText(
                this@WebSubscriberLoginActivity,
                getString(R.string.unknown_error) + " " + throwable?.message,
                Toast.LENGTH_SHORT
              ).show()
              showLoading(false)
            }

            override fun onSuccess(webSubscriber: Boolean) {
              // The flag is stored on every successful response, so a false result overwrites an
              // earlier true one.
              ActivityHelper.with(this@WebSubscriberLoginActivity)
                .putBoolean("web_subscriber_login", webSubscriber)

              if (webSubscriber) {
                // The hash, not the typed password, is passed on, so the subscription check uses
                // the same credential that was sent to LoginService.
                onSubscriptionLogin(username, hashPassword)

                AnalyticsHelper.instance.trackLogin(username)
              } else {
                Toast.makeText(
                  this@WebSubscriberLoginActivity,
                  R.string.invalid_login_failed,
                  Toast.LENGTH_SHORT
                ).show()
              }
              showLoading(false)
            }
          }
        )
      } else {
        Toast.makeText(this, R.string.invalid_login_failed, Toast.LENGTH_SHORT)
          .show()
      }
    } else {
      Toast.makeText(this, R.string.error_no_internet, Toast.LENGTH_SHORT)
        .show()
    }
  }

  /**
   * Runs only after the login step reports a web subscriber. The error branch stores
   * "web_subscription_success" as false, and the success branch stores it as true and then leaves
   * the screen.
   */
  private fun onSubscriptionLogin(username: String, password: String) {
    showLoading(true)
    SubscriptionHandler.utils.checkWebSubscription(
      username,
      password,
      object : SubscriptionHandler.PurchaseCallback {
        override fun onError(throwable: Throwable?) {
          Toast.makeText(
            this@WebSubscriberLoginActivity,
            throwable?.message ?: getString(R.string.unknown_error),
            Toast.LENGTH_SHORT
          ).show()
          showLoading(false)
          Timber.e("onSuccess: subscription failed")

          ActivityHelper.with(this@WebSubscriberLoginActivity)
            .putBoolean("web_subscription_success", false)
        }

        override fun onSuccess(validSubscription: Boolean) {
          showLoading(false)

          ActivityHelper.with(this@WebSubscriberLoginActivity)
            .putBoolean("web_subscription_success", true)

          Timber.i("onSuccess: subscription valid")

          // The session store is cleared before the reload event is posted, so the event fires
          // only after the old session data is gone.
          SessionStore.clear()

          EventBus.post(
            HomeReloadEvent("web subscriber success")
          )

          // finish() only schedules this screen's removal, so the next line still starts
          // SuccessActivity, and pressing back there does not return to this login form.
          finish()
          startActivity<SuccessActivity>(
            "title" to getString(R.string.web_subscriber_success_messages)
          )
        }
      }
    )
  }

  private fun showLoading(show: Boolean) {
    if (show) {
      progressBar.show()
      btnLogin.hide()
    } else {
      progressBar.hide()
      btnLogin.show()
    }
  }
}
