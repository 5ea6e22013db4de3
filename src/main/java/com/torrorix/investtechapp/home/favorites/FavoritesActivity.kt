/*
 * Shows the saved favorites in a RecyclerView with pull-to-refresh, swipe-to-delete with undo, and
 * menu actions to switch between list and grid modes or delete everything. Data flows from
 * FavoritesViewModel's LiveData into the observer in observeFavorites. The observer builds a new
 * FavoritesRvAdapter for each non-empty successful emission and otherwise switches to the
 * empty-state text or the error panel. Menu item visibility follows the adapter's item count, so
 * every change to the rows is followed by invalidateOptionsMenu. Reloads come from
 * pull-to-refresh, delete-all, an emptied list after a swipe, and sticky FavoritesReloadEvent
 * posts; the retry button refreshes the LiveData directly.
 */
package com.torrorix.investtechapp.home.favorites

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.ResourceStatus
import com.torrorix.investtechapp.api.requests.refresh
import com.torrorix.investtechapp.charts.ChartLauncher
import com.torrorix.investtechapp.database.models.Favorite
import com.torrorix.investtechapp.home.events.FavoritesReloadEvent
import com.torrorix.investtechapp.home.events.HomeReloadEvent
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.ColorUtils
import com.torrorix.investtechapp.utils.EventPublisher
import com.torrorix.investtechapp.utils.NetworkUtils
import com.torrorix.investtechapp.utils.colors.EventBusHelper
import com.torrorix.investtechapp.utils.colors.ToolbarUtils
import com.torrorix.investtechapp.utils.colors.ViewUtils
import kotlinx.android.synthetic.main.activity_favorites.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat

class FavoritesActivity : BaseActivity() {

    /**
     * Created on first access, which happens in observeFavorites from onPostCreate or in
     * reloadFavorites, both after setContentView.
     */
    private val viewModel: FavoritesViewModel by lazy {
        FavoritesViewModel.create(this)
    }

    private var menu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)
        ToolbarUtils.setupActionBar(this, R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setTitle( getString(R.string.text_my_favorites))
        }
        // Because onReloadEvent is a sticky subscriber, a FavoritesReloadEvent posted earlier can
        // be delivered during this registration, so it may run before onPostCreate.
        EventBusHelper.register(this@FavoritesActivity)
        ActivityHelper.getInstance(this@FavoritesActivity).setup(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.favorites, menu)
        this.menu = menu
        return super.onCreateOptionsMenu(menu)    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_view_type -> {
                (rvFavorites.adapter as FavoritesRvAdapter?)?.setListMode( !AppSession.preferences().isListView())
                rvFavorites.adapter?.notifyDataSetChanged()
                // save data
                AppSession.preferences().setListView( !AppSession.preferences().isListView())
                // Triggers onPrepareOptionsMenu, which picks the icon from the just-saved
                // preference.
                invalidateOptionsMenu()
            }
            R.id.menu_delete_all -> {
                alert(
                    Appcompat,
                    R.string.action_delete_all_favorites,
                    R.string.dialog_message_delete_all_favorites
                ) {
                    positiveButton(R.string.confirm_delete) {
                        // Rows are removed from the database and the adapter first, so the
                        // refreshed menu sees zero items and hides both actions; then the home
                        // screen is notified and a reload shows the empty state.
                        AppSession.favoriteDao().deleteAll()
                        (rvFavorites.adapter as FavoritesRvAdapter?)?.clear()
                        invalidateOptionsMenu()
                        EventPublisher.post(HomeReloadEvent("all favorites deleted", 1))
                        reloadFavorites()
                    }
                    negativeButton(R.string.cancel) {
                    }
                }.show()
            }
        }
        return super.onOptionsItemSelected(item)    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // A missing adapter counts as zero items, so both actions stay hidden until the first
        // non-empty list is shown.
        menu?.findItem(R.id.menu_delete_all)?.setVisible(
            ( rvFavorites.adapter?.itemCount?:0) != 0)
        menu?.findItem(R.id.menu_view_type)?.setVisible(
            (rvFavorites.adapter?.itemCount?:0) != 0)
        menu?.findItem(R.id.menu_view_type)?.setIcon(
            if (AppSession.preferences().isListView()) R.drawable.ic_baseline_view_module_24 else R.drawable.ic_baseline_list_24 )

        return super.onPrepareOptionsMenu(menu)    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        rvFavorites.setHasFixedSize(false)
        val layoutManager =androidx.recyclerview.widget.LinearLayoutManager(this@FavoritesActivity)
        rvFavorites.layoutManager = layoutManager
        rvFavorites.addItemDecoration(
            DividerItemDecoration(this@FavoritesActivity, layoutManager.orientation)
        )

        ViewUtils.applyStyle(swipeRefreshLayout)

        // implement swipe to delete row
        attachSwipeToDelete()

        // Starts the spinner before observing so it covers the first load; the observer turns it
        // off after every emission.
        swipeRefreshLayout.setRefreshing(true)
        observeFavorites()

        swipeRefreshLayout.setOnRefreshListener {
            reloadFavorites()
        }
    }

    private fun attachSwipeToDelete() {
        // No drag directions are allowed; rows can be swiped either left or right.
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0,
            ItemTouchHelper.LEFT.or(ItemTouchHelper.RIGHT)) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean { return false }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Kept so the undo action can reinsert the row at the same index.
                val position = viewHolder.adapterPosition

                // Only the list changes here; the database row is deleted later, when the snackbar
                // is dismissed without undo.
                val company = (rvFavorites.adapter as FavoritesRvAdapter).removeItem(position)

                // hide menu items
                this@FavoritesActivity.invalidateOptionsMenu()

                // disable refresh
                var undone = false
                // Refresh stays off while the deletion is pending, because a reload now would read
                // the row that is still in the database and bring it back into the list.
                swipeRefreshLayout.setEnabled(false)

                // implement snackbar undo
                val snackbarMessage = company.ticker + " " +
                        getString(R.string.removed_from_favorites).toLowerCase()

                val snackbar = Snackbar.make(
                    coordinatorLayout,
                    snackbarMessage,
                    BaseTransientBottomBar.LENGTH_LONG
                )

                // Puts the same company back at its old position and scrolls so it is visible.
                snackbar.setAction(R.string.text_undo) {
                    (rvFavorites.adapter as FavoritesRvAdapter).restoreItem(company, position)
                    rvFavorites?.scrollToPosition(position)
                    undone = true

                    // show menu items again
                    this@FavoritesActivity.invalidateOptionsMenu()
                }

                val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_action)
                textView.setTextColor(Color.WHITE)

                snackbar.addCallback(object : Snackbar.Callback() {
                    // Called for every dismissal, including timeout, swipe-away and dismissal
                    // after the action is clicked, so the undone flag decides whether to delete.
                    override fun onDismissed(snackbar: Snackbar, event: Int) {
                        super.onDismissed(snackbar, event)
                        // undone is true only after the undo action ran. In that case the row is
                        // already restored and nothing is deleted.
                        if (undone) {
                            // do nothing
                        } else {
                            // delete favorite
                            AppSession.favoriteDao().delete(Favorite(company))
                            // refresh ui if empty
                            if (AppSession.favoriteDao().findAll(10).isEmpty()) {
                                reloadFavorites()
                            }
                            EventPublisher.post(HomeReloadEvent("favorite deleted", 1))
                        }
                        // Runs on both paths, so pull-to-refresh comes back whether the row was
                        // restored or deleted.
                        swipeRefreshLayout.setEnabled(true)
                    }
                })
                snackbar.show()
            }

            // Paints a red strip under the part of the row uncovered by the swipe, with a delete
            // icon 100 px in from the row's edge, before the row itself is drawn.
            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float, dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                val itemView: View = viewHolder.itemView
                val height = itemView.bottom - itemView.top

                val background = ColorDrawable()
                val backgroundColor: Int =  ColorUtils.getColor(R.color.error_red)
                background.setColor(backgroundColor)
                // For dX = -200 on a row with right = 1080, the strip spans x 880 to 1080. A right
                // swipe spans from left to left + dX.
                background.setBounds(
                    if (dX < 0) itemView.right + dX.toInt() else itemView.left,
                    itemView.top,
                    if (dX < 0) itemView.right else itemView.left + dX.toInt(),
                    itemView.bottom
                )

                background.draw(c)

                val icon = ContextCompat.getDrawable(this@FavoritesActivity, R.drawable.ic_baseline_delete_24)
                // With no drawable the fallback size still sets bounds, but nothing is drawn
                // because icon is null.
                val deleteIconWidth = icon?.intrinsicWidth ?: 50
                val deleteIconHeight = icon?.intrinsicHeight ?: 50

                // Centers the icon vertically. A 200 px row with a 48 px icon gives top =
                // itemView.top + 76.
                val deleteIconTop = itemView.top + (height - deleteIconHeight) / 2
                val deleteIconBottom = deleteIconTop + deleteIconHeight
                // At dX = 0 or for left swipes the icon sits on the right. With right = 1080 and
                // width 48 it spans x 932 to 980.
                val deleteIconLeft = if (dX > 0) itemView.left + 100 else itemView.right - 100 - deleteIconWidth
                val deleteIconRight = if (dX > 0) itemView.left + 100 + deleteIconWidth else itemView.right - 100

                icon?.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom)
                icon?.draw(c)

                // The base class draws the translated row on top of the strip and icon.
                super.onChildDraw(
                    c, recyclerView, viewHolder,
                    dX, dY,
                    actionState, isCurrentlyActive
                )
            }
        })

        itemTouchHelper.attachToRecyclerView(rvFavorites)
    }

    private fun observeFavorites() {
        viewModel.getFavorites().observe(this@FavoritesActivity,
            androidx.lifecycle.Observer { resource ->
                Log.i(TAG, "onPostCreate() ldFavorites: ${resource?.data}")
                // Clears any earlier error before this emission decides which view to show.
                showError(false)
                // A new adapter is built for each non-empty success, reading the current list-mode
                // preference so the mode survives reloads.
                if (resource != null && resource.status == ResourceStatus.SUCCESS  &&
                    resource.data != null
                    && (resource.data?.size?:0) > 0
                ) {
                    // publish companies to recycler view
                    ViewUtils.show(rvFavorites)
                    ViewUtils.hide(tvNoResults)
                    rvFavorites.adapter = FavoritesRvAdapter(
                        (resource.data?.toMutableList() ?: mutableListOf()),
                        AppSession.preferences().isListView(),
                        onClick = { company ->
                            Log.i(
                                TAG, "adapter onClick(), company: $company"
                            )
                            ChartLauncher.openChart(this@FavoritesActivity,
                                companyId = company.companyId)
                        }
                    )
                    ViewUtils.animateIn(rvFavorites)
                } else if (resource?.data != null) {
                    if ((resource.data?.size ?: 0) == 0 ) {
                        // show message if no results
                        ViewUtils.hide(rvFavorites)
                        ViewUtils.show(tvNoResults)
                    } else {
                        // handle error
                        showError(true)
                    }
                } else {
                    // handle error
                    showError(true)
                }

                // update menu icons
                this@FavoritesActivity.invalidateOptionsMenu()

                // The spinner stops after every emission, whether it showed data, the empty state
                // or an error.
                swipeRefreshLayout.setRefreshing(false)
            })
        // retry
        btnRetry.setOnClickListener {
            swipeRefreshLayout?.setRefreshing(true)
            // Retry refreshes the LiveData itself instead of calling viewModel.reload as
            // reloadFavorites does.
            viewModel.getFavorites().refresh(true)
        }
    }

    /**
     * When shown, the panel text depends on connectivity at that moment; when hidden, the panel is
     * just hidden.
     */
    private fun showError(showError: Boolean) {
        if (showError) {
            ViewUtils.show(llError)
            // Offline has its own text; otherwise the layout's text is put back.
            if (!NetworkUtils.isNetworkAvailable()) {// if not connected
                tvErrorText.setText(R.string.no_internet_connection)
            } else {
                tvErrorText.setText(R.string.favorites_error)
            }
        } else {
            ViewUtils.hide(llError, true)
        }
    }

    /**
     * The spinner set here is cleared by the observer when the reloaded result arrives.
     */
    private fun reloadFavorites() {
        viewModel.reload()
        swipeRefreshLayout.setRefreshing(true)
    }

    /**
     * Delivered on the main thread so it can touch views. Being sticky, it also receives the last
     * event posted before registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReloadEvent(favoritesReloadEvent: FavoritesReloadEvent) {
        Log.i(TAG, "onReloadEvent() called favoritesReloadEvent = [$favoritesReloadEvent]")
        // Remove the sticky event so as not to receive it next time
        val event: FavoritesReloadEvent? = EventBus.getDefault().getStickyEvent<FavoritesReloadEvent>(
            favoritesReloadEvent.javaClass)
        // Removing the sticky event stops a later registration, such as a recreated activity, from
        // reloading again for the same event.
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event)
        }

        reloadFavorites()
    }

    companion object {
        private val TAG = "FavoritesActivity"
    }
}
