/*
 * Shows a company's chart image full screen in landscape, with a header of name and price, a close
 * button and a button that switches between a black and a normal chart style, stored in
 * preferences. loadUI reads the intent extras once and calls bindChart. bindChart reloads the
 * image and recolours every view from the stored style, and the style button calls it again after
 * flipping that preference. Once the image has loaded, tapping the chart runs toggleUiVisibility,
 * which slides the header and button out or back in, and a 3.5 s timer hides them on its own.
 */
package com.torrorix.investtechapp.charts.black_chart

import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.custom.BezierInterpolator
import com.torrorix.investtechapp.home.models.Company
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.colors.ImageLoader
import com.torrorix.investtechapp.utils.colors.hideActionBar
import com.torrorix.investtechapp.utils.colors.doOnEnd
import com.torrorix.investtechapp.utils.colors.getDrawable
import com.torrorix.investtechapp.utils.colors.hide
import com.torrorix.investtechapp.utils.colors.isVisible
import com.torrorix.investtechapp.utils.colors.resetTransform
import com.torrorix.investtechapp.utils.colors.show
import com.torrorix.investtechapp.utils.listeners.OrientationChangeListener
import kotlinx.android.synthetic.main.activity_black_chart.*
import org.jetbrains.anko.withAlpha
import timber.log.Timber

class BlackChartActivity : BaseActivity() {

    /**
     * Running slide animators for the header and the button, kept so a later toggle can cancel
     * them; both stay null until the first toggle, and bindChart starts the auto-hide timer only
     * while both are still null.
     */
    private var infoAnimator: ViewPropertyAnimator? = null
    private var fabAnimator: ViewPropertyAnimator? = null
    /**
     * Read from preferences on every access, so it follows the style button; 1 means black and 0
     * means normal, and the value goes into the chart URL.
     */
    private val chartStyleMode: Int
        get() = if (AppSession.preferences().isChartStyleBlack) 1 else 0

    private val isNotTablet: Boolean by lazy { !resources.getBoolean(R.bool.isTablet) }

    /**
     * When set, the phone rule in loadUI that closes the screen on a turn to portrait is skipped;
     * it is false when the intent or the extra is absent.
     */
    private val isForcedOpen by lazy { intent?.getBooleanExtra("arg_is_forced_open", false) ?: false }

    /**
     * A single 3.5 s countdown whose tick interval equals its length, so only onFinish matters.
     */
    private val autoHideTimer: CountDownTimer = object : CountDownTimer(3500, 3500) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            // Passing false means the toggle flips visibility without starting or cancelling this
            // timer again.
            toggleUiVisibility(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_black_chart)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        hideActionBar()
        ActivityHelper.getInstance(this).setup(this)
    }

    override fun onDestroy() {
        // Cancelled so a pending onFinish does not animate views after the screen is gone.
        autoHideTimer.cancel()
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The views are bound here, after setContentView in onCreate has inflated them.
        loadUI()

        Timber.d("onPostCreate: isChartStyleTutorialShown: ${AppSession.preferences().isChartStyleTutorialShown}")
        // First-run hint: after a 1 s delay the style button grows to 1.5x over 500 ms and then
        // shrinks back over 500 ms. It repeats on each launch until a tap on the button sets the
        // flag.
        if (!AppSession.preferences().isChartStyleTutorialShown) {
            fabToggleChartStyle.animate()
                .scaleX(1.5f)
                .scaleY(1.5f)
                .setDuration(500L)
                .setInterpolator(BezierInterpolator())
                .setStartDelay(1000L)
                .withEndAction {
                    fabToggleChartStyle.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(500L)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .withEndAction {
                            fabToggleChartStyle.clearAnimation()
                        }.start()
                }.start()
        }
    }

    private fun loadUI() {
        // Without a company, nothing is bound and no click listeners are set; the chart type falls
        // back to "free" and the term to "4".
        val company = intent?.getParcelableExtra<Company>("arg_company") ?: return
        val chartType = intent?.getStringExtra("arg_chart_type") ?: "free"
        val chartTerm = intent?.getStringExtra("arg_chart_term") ?: "4"

        bindChart(company, chartType, chartTerm)

        fabToggleChartStyle.setOnClickListener {
            Timber.d("loadUI:fabToggleChartStyle before isChartStyleTutorialShown: ${AppSession.preferences().isChartStyleTutorialShown}")

            if (!AppSession.preferences().isChartStyleTutorialShown) {
                AppSession.preferences().isChartStyleTutorialShown = true
            }

            Timber.d("loadUI:fabToggleChartStyle after isChartStyleTutorialShown: ${AppSession.preferences().isChartStyleTutorialShown}")

            // The preference is flipped first, so the bindChart call below reads the new style
            // through chartStyleMode and its own preference lookup.
            AppSession.preferences().isChartStyleBlack = !AppSession.preferences().isChartStyleBlack
            val isChartStyleBlack = AppSession.preferences().isChartStyleBlack

            bindChart(company, chartType, chartTerm)

            // Clears any transform left on the chart view before the image in the new style
            // appears.
            ivChart.resetTransform()
            fabToggleChartStyle.backgroundTintList = ColorStateList.valueOf(
                if (isChartStyleBlack) {
                    Color.WHITE
                } else {
                    Color.BLACK
                }
            )

            ActivityHelper.getInstance(this).setChartStyle(if (isChartStyleBlack) "Black" else "Normal")

            // Stops a pending auto-hide so the header stays up after a style change.
            autoHideTimer.cancel()
        }

        ivClose.setOnClickListener {
            Timber.d("OrientationChangeListen loadUI() ivClose on click called")
            onBackPressed()
        }

        if (isNotTablet && !isForcedOpen) {
            // Only phones opened without the forced flag close when the reported orientation
            // becomes portrait.
            OrientationChangeListener(this, lifecycle) { rotation ->
                if (rotation == Configuration.ORIENTATION_PORTRAIT) {
                    Timber.d("loadUI() OrientationChangeListen called")
                    onBackPressed()
                }
            }
        }
    }

    private fun toggleUiVisibility(autoHide: Boolean) {
        Timber.d("toggleUIVisibility() called with: autoHide = [$autoHide]")

        // Cancelling first lets a quick second tap reverse the slide from wherever the views are
        // now.
        cbBCInfo.clearAnimation()
        fabToggleChartStyle.clearAnimation()

        infoAnimator?.cancel()
        fabAnimator?.cancel()

        // The direction comes from the header's current visibility. The header is shown before
        // animating so it can slide in, and when hiding it moves up by its own measured height.
        val goToVisible = !cbBCInfo.isVisible
        cbBCInfo.show()
        fabToggleChartStyle.visibility = View.VISIBLE

        val y = cbBCInfo.measuredHeight.toFloat()
        infoAnimator = cbBCInfo.animate()
            .translationY(if (goToVisible) 0f else -y)
            .setDuration(300)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .doOnEnd {
                if (goToVisible) cbBCInfo.show() else cbBCInfo.hide()
            }

        // moves the FAB by half its height in the direction of the visibility
        val x = -(fabToggleChartStyle.measuredHeight.toFloat() / 2)
        // With a 56 px button, x is -28, so hiding moves it 28 px down and 28 px right before it
        // turns INVISIBLE; showing returns both offsets to 0.
        fabAnimator = fabToggleChartStyle.animate()
            .translationY(if (goToVisible) 0f else x * -1)
            .translationX(if (goToVisible) 0f else x * -1)
            .doOnEnd {
                fabToggleChartStyle.visibility = if (goToVisible) View.VISIBLE else View.INVISIBLE
            }.setDuration(300)
            .setStartDelay(0)
            .setInterpolator(AccelerateDecelerateInterpolator())
        infoAnimator?.start()
        fabAnimator?.start()

        // Only toggles that come from a tap touch the timer: showing starts it and hiding cancels
        // it, so the header hides again 3.5 s after being brought back.
        if (goToVisible && autoHide) {
            autoHideTimer.start()
        } else if (!goToVisible && autoHide) {
            autoHideTimer.cancel()
        }
    }

    private fun bindChart(company: Company, chartType: String, chartTerm: String) {
        val companyNameAndTicker = "${company.companyName} (${company.ticker})"
        val chartUrl = company.getChartUrl(
            chartType,
            chartTerm,
            chartStyleMode,
            -1F
        )

        progressBar.show()
        // Tap-to-toggle is wired only after the image has loaded. The timer starts only if the UI
        // has never been toggled, so after a toggle, later style changes do not restart it.
        ImageLoader.load(ivChart, chartUrl, false) {
            progressBar?.hide() // progressbar can be destroyed if the activity has finished
            ivChart.setOnClickListener { toggleUiVisibility(true) }
            if (infoAnimator == null && fabAnimator == null) {
                autoHideTimer.start()
            }
        }

        val isChartStyleBlack = AppSession.preferences().isChartStyleBlack
        // The price and name colours contrast with the chart background: light grey on black, dark
        // grey on white.
        val priceSpannable: SpannableStringBuilder =
            company.getPriceSpannable(
                this,
                tvBCPrice.textSize.toInt(),
                if (isChartStyleBlack) {
                    Color.LTGRAY
                } else {
                    Color.DKGRAY
                },
                isChartStyleBlack
            )

        tvBCName.text = companyNameAndTicker
        tvBCPrice.text = priceSpannable

        tvBCName.setTextColor(if (isChartStyleBlack) Color.WHITE else Color.BLACK)

        // Alpha 224 out of 255 keeps the header strip about 88% opaque over the chart.
        rlBCInfo.setBackgroundColor(
            if (isChartStyleBlack) Color.BLACK.withAlpha(224) else Color.WHITE.withAlpha(224)
        )

        // The header card gets the drawable opposite to the chart style, while the style button
        // below gets the matching one.
        val bgDrawable = if (!isChartStyleBlack) {
            getDrawable(this, R.drawable.bg_rounded_black)
        } else {
            getDrawable(this, R.drawable.bg_rounded_white)
        }
        cbBCInfo.background = bgDrawable

        fabToggleChartStyle.background = if (isChartStyleBlack) {
            getDrawable(this, R.drawable.bg_rounded_white)
        } else {
            getDrawable(this, R.drawable.bg_rounded_black)
        }

        ivClose.imageTintList = ColorStateList.valueOf(
            if (isChartStyleBlack) {
                Color.WHITE
            } else {
                Color.BLACK
            }
        )
        fabToggleChartStyle.backgroundTintList = ColorStateList.valueOf(
            if (isChartStyleBlack) {
                Color.WHITE
            } else {
                Color.BLACK
            }
        )

        // The chart frame's colour matches the style, so the area around the image blends with it.
        flChart.setBackgroundColor(if (isChartStyleBlack) Color.BLACK else Color.WHITE)
    }
}
