/*
 * Shows a preview of the dark and the light theme and saves the user's pick through
 * ThemePreferences. The chosen chip id lives in checkedChipResId. Assigning it any value other
 * than -1 repaints the status bar, toolbar, background, text and screenshot for that theme, so
 * setting the field is the only way into switchUITheme. onCreate restores the id from saved state
 * or defaults to the light chip. onPostCreate wires the done button and the chip group listener,
 * and onSaveInstanceState stores the id so the same preview returns after recreation. Leaving with
 * Done saves the checked chip's theme; leaving with Back saves the light theme.
 */
package com.torrorix.investtechapp

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.torrorix.investtechapp.custom.GlideApp
import com.torrorix.investtechapp.utils.ColorUtils
import com.torrorix.investtechapp.utils.ThemeManager.ThemeMode
import com.torrorix.investtechapp.utils.ThemeManager.ThemePreferences
import com.torrorix.investtechapp.utils.colors.ToolbarUtils
import timber.log.Timber

/**
 * Lets the user choose between the dark and the light theme
 */
class ChooseThemeActivity : AppCompatActivity() {

    /**
     * The setter repaints on every assignment except -1, even when the same id is set again. It
     * must not be assigned before setContentView, because switchUITheme looks up views.
     */
    private var checkedChipResId: Int = -1
        set(value) {
            field = value

            if (value != -1) {
                switchUITheme()
            }
        }

    private fun switchUITheme() {
        Timber.d("switchUITheme() called when checkedChipResId: $checkedChipResId")

        // An id other than the two theme chips falls through and changes nothing.
        when (checkedChipResId) {
            R.id.rbTheme0 -> {
                // Both branches style the same views and differ only in colors, toolbar style and
                // screenshot drawable, so a view added to one branch needs adding to the other.
                val toolbarBgColor: Int = ColorUtils.getColor(R.color.colorToolbarDark)
                val toolbarTextColor: Int = ColorUtils.getColor(R.color.colorWhite)
                val statusBarColor: Int = ColorUtils.getColor(R.color.colorPrimaryDark)

                window.statusBarColor = statusBarColor

                findViewById<Toolbar>(R.id.toolbar).apply {
                    backgroundTintList = ColorStateList.valueOf(toolbarBgColor)
                    setTitleTextColor(toolbarTextColor)
                }

                findViewById<LinearLayout>(R.id.llRoot).setBackgroundColor(toolbarBgColor)

                findViewById<TextView>(R.id.tvInfo).setTextColor(toolbarTextColor)

                ToolbarUtils.applyDarkToolbar(this)

                findViewById<ImageView>(R.id.ivScreenshot).apply {
                    setBackgroundColor(ColorUtils.getColor(R.color.colorBlueDark))

                    GlideApp.with(this@ChooseThemeActivity)
                            .load(R.drawable.dashboard_dark)
                            .into(this)
                }
            }

            R.id.rbTheme1 -> {
                val toolbarBgColor: Int = ColorUtils.getColor(R.color.colorToolbarLight)
                val toolbarTextColor: Int = ColorUtils.getColor(R.color.colorBlack)
                val statusBarColor: Int = ColorUtils.getColor(R.color.colorPrimaryLightDark)

                window.statusBarColor = statusBarColor

                findViewById<Toolbar>(R.id.toolbar).apply {
                    backgroundTintList = ColorStateList.valueOf(toolbarBgColor)
                    setTitleTextColor(toolbarTextColor)
                }

                findViewById<LinearLayout>(R.id.llRoot).setBackgroundColor(toolbarBgColor)

                findViewById<TextView>(R.id.tvInfo).setTextColor(toolbarTextColor)

                ToolbarUtils.applyLightToolbar(this)

                findViewById<ImageView>(R.id.ivScreenshot).apply {
                    setBackgroundColor(ColorUtils.getColor(R.color.colorWhiteDark))

                    GlideApp.with(this@ChooseThemeActivity).load(R.drawable.dashboard_light).into(this)
                }
            }
        }
    }

    private val selectedTheme: ThemeMode
        get() {
            val chipGroup: ChipGroup = findViewById(R.id.cgThemes)

            // Reads the chip group at click time rather than checkedChipResId; any id other than
            // rbTheme0, including View.NO_ID, maps to LIGHT.
            return when (chipGroup.checkedChipId) {
                R.id.rbTheme0 -> ThemeMode.DARK
                else -> ThemeMode.LIGHT
            }
        }

    override fun onBackPressed() {
        // if user simply navigates back, set light theme
        ThemePreferences.save(ThemeMode.LIGHT)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Timber.d("onCreate() called with: savedInstanceState = [$savedInstanceState]")

        // Light toolbar styling is applied before the layout is inflated; the checkedChipResId
        // assignment at the end of onCreate may replace it with dark styling.
        ToolbarUtils.applyLightToolbar(this)

        setContentView(R.layout.activity_choose_theme)

        ToolbarUtils.setupActionBar(this, R.id.toolbar) {
            title = getString(R.string.title_choose_theme)
        }

        // On first launch there is no saved state, so the light chip rbTheme1 is used; after
        // recreation the stored chip id is restored. This must come after setContentView because
        // the setter repaints views.
        checkedChipResId = savedInstanceState?.getInt("CheckedChipResId") ?: R.id.rbTheme1
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        Timber.d("onPostCreate() called with: savedInstanceState = [$savedInstanceState]")

        findViewById<AppCompatImageButton>(R.id.btnDone)
                .setOnClickListener {
                    // save here.
                    ThemePreferences.save(selectedTheme)
                    finish()
                }

        findViewById<ChipGroup>(R.id.cgThemes)
                .setOnCheckedChangeListener { group: ChipGroup, checkedId: Int ->
                    Timber.d("setOnCheckedChangeListener() checkedChipResId: $checkedChipResId, checkedId = [$checkedId]")

                    // keep one chip always checked
                    if (checkedId == View.NO_ID) {
                        // Unchecking the current chip yields View.NO_ID. Rechecking the chip held
                        // in checkedChipResId keeps one chip selected. When the listener runs
                        // again for that chip, the id equals checkedChipResId and no repaint
                        // happens.
                        group.findViewById<Chip>(checkedChipResId)?.isChecked = true
                    } else if (checkedChipResId != checkedId) {
                        checkedChipResId = checkedId
                    }
                }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stores the chip id so that onCreate can restore the same preview after recreation, for
        // example after rotation.
        outState.putInt("CheckedChipResId", checkedChipResId)
    }
}
