/*
 * Shows a three-page onboarding flow in a paper-style pager under a transparent toolbar. Parallel
 * arrays of titles, descriptions, colours and icons are joined into pages, and the fragment is put
 * in place through ToolbarUtils. A page-change listener relabels the toolbar menu item, using the
 * menu captured in onCreateOptionsMenu. Tapping that item or swiping right past the last page both
 * call onIntroFinished(), which saves that the intro was seen and closes the activity.
 */
package com.torrorix.investtechapp.intro

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.utils.ColorUtils
import com.torrorix.investtechapp.utils.colors.ToolbarUtils
import com.ramotion.paperonboarding.PaperOnboardingFragment
import com.ramotion.paperonboarding.PaperOnboardingPage
import com.ramotion.paperonboarding.listeners.PaperOnboardingOnChangeListener
import com.ramotion.paperonboarding.listeners.PaperOnboardingOnRightOutListener
import kotlinx.android.synthetic.main.activity_intro.*

class IntroActivity : AppCompatActivity() {
  // Stays null until onCreateOptionsMenu runs, which is why the page listener reaches it with safe
  // calls.
  private var menu: Menu? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_intro)

    // Pads the toolbar container by the status-bar height so the toolbar sits below the status
    // bar, and returns the insets unchanged.
    flToolbar.setOnApplyWindowInsetsListener { _, insets ->
      val statusBarHeight = insets.systemWindowInsetTop
      flToolbar.setPadding(0, statusBarHeight, 0, 0)

      insets
    }

    toolbar.setBackgroundTintList(
      ColorStateList.valueOf(
        ColorUtils.getColor(android.R.color.transparent)
      )
    )
    toolbar.title = ""

    setSupportActionBar(toolbar)

    // The four arrays are read by the same index. The loop runs over the titles' indices, so each
    // of the other arrays needs at least that many entries.
    val titleColorsArray = arrayOf(
      R.color.paper_1_title, R.color.paper_2_title,
      R.color.paper_3_title
    )

    val titlesArray = arrayOf<String>(
      getString(R.string.intro_title_1),
      getString(R.string.intro_title_2),
      getString(R.string.intro_title_3)
    )

    val descriptionsArray = arrayOf<String>(
      getString(R.string.intro_description_1),
      getString(R.string.intro_description_2),
      getString(R.string.intro_description_3)
    )

    val icons = arrayOf(
      R.drawable.ic_intro_1,
      R.drawable.ic_intro_2,
      R.drawable.ic_intro_3
    )

    // prepare elements to display
    val elements = ArrayList<PaperOnboardingPage>()
    for (i in titlesArray.indices) {
      elements.add(
        PaperOnboardingPage(
          titlesArray[i], descriptionsArray[i],
          ColorUtils.getColor(titleColorsArray[i]), icons[i], R.drawable.ic_page_indicator
        )
      )
    }

    val onboardingFragment = PaperOnboardingFragment.newInstance(elements)
    onboardingFragment.setOnChangeListener(object : PaperOnboardingOnChangeListener {
      // With three pages, newIndex 2 equals elements.size - 1, so the item reads "finish"; for
      // indices 0 and 1 it reads "next".
      override fun onPageChanged(oldIndex: Int, newIndex: Int) {
        // the last page shows "finish" instead of "next"
        menu?.findItem(R.id.menuItemNext)?.title =
          getString(if (newIndex == elements.size - 1) R.string.finish else R.string.next)
      }
    })

    ToolbarUtils.replaceFragment(this, onboardingFragment)

    // Swiping right past the last page ends the intro just as the menu item does.
    onboardingFragment.setOnRightOutListener(object : PaperOnboardingOnRightOutListener {
      override fun onRightOut() {
        onIntroFinished()
      }
    })
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.intro, menu)
    this.menu = menu
    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(
    item: MenuItem
  ): Boolean {
    // The menu item ends the intro on any page, whatever label it currently shows.
    if (item.itemId == R.id.menuItemNext) {
      onIntroFinished()
    }
    return super.onOptionsItemSelected(item)
  }

  private fun onIntroFinished() {
    // The seen flag is saved before finish(), so it is stored by whichever of the two paths closes
    // the intro.
    AppSession.preferences()
      .introSeen = true
    finish()
  }
}
