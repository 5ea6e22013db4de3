/*
 * Seeds three favourites in AppSession's DAO, opens FavoritesActivity, and runs swipe-to-delete
 * with undo, the list/grid toggle and delete-all. idle moves the main looper clock forward by the
 * given milliseconds, so the snackbar's timed dismissal can run. count waits until the adapter
 * reaches an expected size and returns that size. The swipe is made by calling the ItemTouchHelper
 * callback directly, not through a touch gesture.
 */
package com.torrorix.investtechapp.home.favorites

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.waitFor
import com.torrorix.investtechapp.database.models.Favorite
import com.torrorix.investtechapp.home.models.Company
import kotlinx.android.synthetic.main.activity_favorites.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FavoritesActivityTest {

    /**
     * With no argument it runs only what is due now; a duration moves the looper clock that far
     * first.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Returns expected itself, so the wait is the actual check.
     */
    private fun count(rv: RecyclerView, expected: Int): Int {
        waitFor { rv.adapter?.itemCount == expected }
        return expected
    }

    @Test
    fun listsSwipesUndoesSwitchesModeAndDeletesAll() {
        // Ids 10000, 10001 and 10002, one per ticker.
        listOf("LBR", "KSH", "ADP").forEachIndexed { i, ticker ->
            AppSession.favoriteDao().save(Favorite(Company("Company $i", "1000$i", ticker = ticker)))
        }
        val controller = Robolectric.buildActivity(FavoritesActivity::class.java).setup()
        var activity = controller.get()
        assertEquals(3, count(activity.rvFavorites, 3))

        // a swipe removes the row; undo brings it back; otherwise it is deleted once the snackbar goes
        val helper = (0 until activity.rvFavorites.itemDecorationCount)
            .map { activity.rvFavorites.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().first()
        // The callback is private to ItemTouchHelper, so it is read by reflection and onSwiped is
        // called for row 0 as a left swipe would call it.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(helper) as ItemTouchHelper.Callback
        fun swipeFirst() = callback.onSwiped(activity.rvFavorites.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        swipeFirst()
        assertEquals(2, activity.rvFavorites.adapter!!.itemCount)
        // Half a second lets the snackbar appear, so its action view can be found.
        idle(500)
        activity.findViewById<android.view.View>(R.id.snackbar_action).performClick()
        idle(500)
        assertEquals(3, activity.rvFavorites.adapter!!.itemCount)
        assertEquals(3, AppSession.favoriteDao().count())
        swipeFirst()
        // Five seconds lets the snackbar time out, after which the row is removed from the DAO.
        idle(5000)
        assertEquals(2, AppSession.favoriteDao().count())

        // the list/grid choice is kept
        val wasList = AppSession.preferences().isListView()
        shadowOf(activity).clickMenuItem(R.id.menu_view_type)
        assertEquals(!wasList, AppSession.preferences().isListView())
        // After the toggle the stored value is the opposite of wasList, and the recreated screen
        // must use a grid exactly when list view is now off.
        activity = controller.recreate().get()
        count(activity.rvFavorites, 2)
        assertEquals(wasList, activity.rvFavorites.layoutManager is GridLayoutManager)

        // delete all asks first
        shadowOf(activity).clickMenuItem(R.id.menu_delete_all)
        // The menu only opens a dialog, and nothing is deleted until the positive button.
        assertEquals(2, AppSession.favoriteDao().count())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, AppSession.favoriteDao().count())
        count(activity.rvFavorites, 0)
        // The second idle lets the empty state update, so tvNoResults shows in place of the list.
        idle()
        assertTrue(activity.tvNoResults.isShown)
        assertFalse(activity.rvFavorites.isShown)
    }
}
