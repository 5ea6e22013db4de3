/*
 * View helpers for visibility, fades, swipe-refresh and snackbar styling, text watching and
 * transforms. The ViewUtils object forwards to the extension functions below for callers that use
 * a static form.
 */
package com.torrorix.investtechapp.utils.colors

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.torrorix.investtechapp.R

/**
 * View helpers shared by the screens
 */
object ViewUtils {
    fun show(view: View) = view.show()

    fun hide(view: View, gone: Boolean = false) = view.hide(gone)

    /**
     * Only VISIBLE counts: INVISIBLE and GONE give false, and a view whose parent is hidden still
     * gives true.
     */
    fun isVisible(view: View): Boolean = view.isVisible

    fun animateIn(view: View) = view.animateIn()

    fun applyStyle(swipeRefreshLayout: SwipeRefreshLayout) = swipeRefreshLayout.applyStyle()

    fun applyStyle(snackbar: Snackbar) {
        // The text view is looked up by the material library's id; if it isn't found the colour
        // stays as it was.
        snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.setTextColor(Color.WHITE)
    }

    fun setBackgroundColor(snackbar: Snackbar, @ColorInt color: Int) = snackbar.view.setBackgroundColor(color)
}

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Hides the view, keeping its space unless [gone]
 */
fun View.hide(gone: Boolean = false) {
    // INVISIBLE keeps the view's space in the layout; GONE gives it up.
    visibility = if (gone) View.GONE else View.INVISIBLE
}

fun View.gone(isGone: Boolean) {
    // Unlike hide, false here makes the view VISIBLE again.
    visibility = if (isGone) View.GONE else View.VISIBLE
}

/**
 * setVisible(false) gives GONE, not INVISIBLE.
 */
fun View.setVisible(visible: Boolean) = gone(!visible)

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

/**
 * The spinner cycles through the theme's accent and primary colours, read from the layout's own
 * context.
 */
fun SwipeRefreshLayout.applyStyle() =
        setColorSchemeColors(ColorResolver.getThemeColor(context, R.attr.colorAccent),
                ColorResolver.getThemeColor(context, R.attr.colorPrimary))

/**
 * Fades the view in
 */
fun View.animateIn() {
    // Alpha is reset first, so the fade always starts from transparent, even on a view already
    // shown; it lasts 300 ms.
    alpha = 0f
    animate().alpha(1f).setDuration(300).start()
}

/**
 * Fades the list's rows in one after another
 */
fun RecyclerView.runLayoutAnimation() {
    // Each call installs a new fade-in controller; the rows animate on the next layout pass, e.g.
    // after the adapter's data changes.
    layoutAnimation = LayoutAnimationController(AnimationUtils.loadAnimation(context, android.R.anim.fade_in))
    scheduleLayoutAnimation()
}

fun EditText.addTextChangedListener(onChanged: (CharSequence?) -> Unit) {
    // Only onTextChanged is forwarded, with the whole new text; the other two callbacks do
    // nothing.
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = onChanged(s)

        override fun afterTextChanged(s: Editable?) {}
    })
}

/**
 * Resolves through this context, so theme-dependent colour resources follow its theme.
 */
fun Context.resolveColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

fun getDrawable(context: Context, @DrawableRes drawableRes: Int): Drawable? =
        ContextCompat.getDrawable(context, drawableRes)

/**
 * Runs [onEnd] when the animation ends or is cancelled
 */
fun ViewPropertyAnimator.doOnEnd(onEnd: () -> Unit): ViewPropertyAnimator = setListener(object : AnimatorListenerAdapter() {
    // The listener replaces any listener set on the animator before, and a cancelled animation
    // also reaches onAnimationEnd.
    override fun onAnimationEnd(animation: Animator) = onEnd()
})

/**
 * Undoes any zoom or pan of the view
 */
fun View.resetTransform() {
    // Only scale and translation go back to identity; rotation and pivot stay as they are.
    scaleX = 1f
    scaleY = 1f
    translationX = 0f
    translationY = 0f
}
