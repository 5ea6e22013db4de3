/*
 * Shows a success screen whose title comes from the "title" extra. It plays the Lottie animation
 * once by driving its progress from a one-second ValueAnimator and finishes itself one second
 * after the animation reaches its end.
 */
package com.torrorix.investtechapp

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.torrorix.investtechapp.utils.ActivityHelper

/**
 * Success
 */
class SuccessActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_success)

        ActivityHelper.getInstance(this).setup(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // play the success animation, close shortly after it ends
        ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(1000).apply {
            val handler = Handler(Looper.getMainLooper())

            addUpdateListener { animation: ValueAnimator? ->
                animation?.apply {
                    // The animator's 0 to 1 value maps straight onto Lottie progress; a null value
                    // falls back to 0.
                    findViewById<LottieAnimationView>(R.id.lottieView).progress = animatedValue as Float?
                            ?: 0.0f

                    // Only the update where the value is exactly 1.0 posts the delayed finish, so
                    // the screen closes about two seconds after onPostCreate starts the animator.
                    if (animatedValue == 1.0f) {
                        handler.postDelayed({
                            finish()
                        }, 1000)
                    }
                }
            }
        }.start()

        findViewById<TextView>(R.id.tvTitle).text = intent?.getStringExtra("title")
    }
}
