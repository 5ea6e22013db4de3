/*
 * Maps animation progress through a cubic Bezier curve: it solves x(t) = input for t numerically,
 * then returns y(t).
 */
package com.torrorix.investtechapp.custom

import android.animation.TimeInterpolator

/**
 * Cubic bezier easing from (0, 0) to (1, 1) through the control points (x1, y1) and (x2, y2);
 * the default is the common "ease" curve.
 */
class BezierInterpolator(
        private val x1: Float = 0.25f,
        private val y1: Float = 0.1f,
        private val x2: Float = 0.25f,
        private val y2: Float = 1f
) : TimeInterpolator {
    /**
     * Bernstein form with the end points 0 and 1: the first term vanishes and the last is t³.
     */
    private fun bezier(t: Float, p1: Float, p2: Float): Float =
            3 * (1 - t) * (1 - t) * t * p1 + 3 * (1 - t) * t * t * p2 + t * t * t

    override fun getInterpolation(input: Float): Float {
        // x(t) rises with t, so t is found by bisection
        var low = 0f
        var high = 1f
        // Twenty halvings narrow t to within 2^-20, about one millionth. An input of 1 drives t
        // toward 1 and gives y ≈ 1.
        repeat(20) {
            val mid = (low + high) / 2
            if (bezier(mid, x1, x2) < input) low = mid else high = mid
        }
        return bezier((low + high) / 2, y1, y2)
    }
}
