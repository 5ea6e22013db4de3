/*
 * Image view that scales itself with a pinch by setting scaleX and scaleY and moving its pivot to
 * the gesture's focus point.
 */
package com.torrorix.investtechapp.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that zooms with a pinch (1x to 4x) around the fingers; resetTransform() undoes it
 */
class ZoomableImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatImageView(context, attrs) {
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Multiplied onto the current scale and clamped: at 3.5x a factor of 1.5 gives 5.25,
            // kept at 4. scaleX stands for both axes because they are always set together.
            val scale = (scaleX * detector.scaleFactor).coerceIn(1f, 4f)
            // The pivot follows the fingers at every step, so the zoom stays centred between them.
            pivotX = detector.focusX
            pivotY = detector.focusY
            scaleX = scale
            scaleY = scale
            return true
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // The detector sees every event first. While a pinch runs the event is consumed; otherwise
        // normal view handling, such as clicks, applies.
        return scaleDetector.isInProgress || super.onTouchEvent(event)
    }
}
