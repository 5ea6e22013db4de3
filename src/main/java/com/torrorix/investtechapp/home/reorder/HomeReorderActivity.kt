/*
 * Lets the user choose and order the items shown on the home screen. The list holds the active
 * items in their current order, then a section header, then every other known item marked
 * inactive. An ItemTouchHelper lets only active rows be dragged, and only onto active rows, while
 * the adapter performs the moves. Saving reads the resulting order from the adapter, stores it
 * through ActivityHelper under the user key and in preferences, and closes the screen.
 */
package com.torrorix.investtechapp.home.reorder

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.constants.HomeItemType
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.colors.ToolbarUtils
import kotlinx.android.synthetic.main.activity_home_reorder.*
import timber.log.Timber

class HomeReorderActivity : BaseActivity() {
    /**
     * Builds the adapter's rows in display order, with the header row dividing active rows above
     * from inactive rows below.
     */
    private fun getRearrangeItemList(): ArrayList<ReorderItem> {
        val activeItems = HomeItemType.getActiveItems()
        // every known item that is not active is listed below the section header
        val inactiveItems = HomeItemType.parseOrder(HomeItemType.DEFAULT_ORDER) - activeItems
        val rearrangeItemsList = ArrayList<ReorderItem>()

        for (item in activeItems) {
            val currentItem = item.toInt()
            val nameResId = HomeItemType.nameResIdMap[currentItem] ?: 0
            rearrangeItemsList.add(ReorderItem(getString(nameResId), currentItem, true))
        }
        // The header uses the two-argument constructor, so it is inactive and can be neither
        // dragged nor dropped onto.
        rearrangeItemsList.add(ReorderItem(getString(R.string.do_not_include), ReorderItem.TYPE_SECTION))
        for (item in inactiveItems) {
            val currentItem = item.toInt()
            val nameResId = HomeItemType.nameResIdMap[currentItem] ?: 0
            rearrangeItemsList.add(ReorderItem(getString(nameResId), currentItem, false))
        }

        Timber.i("getRearrangeItemList: rearrangeItemsList: ${TextUtils.join(", ", rearrangeItemsList)}")
        return rearrangeItemsList
    }

    private fun setupRecyclerView() {
        rvReorder.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        rvReorder.layoutManager = layoutManager

        val dividerItemDecoration = DividerItemDecoration(this,  layoutManager.orientation)
        rvReorder.addItemDecoration(dividerItemDecoration)

        val simpleItemTouchCallback = object : ItemTouchHelper.Callback() {

            // used in interface override functions
            private val items : ArrayList<ReorderItem> by lazy {
                val adapter = rvReorder.adapter as ReorderRvAdapter
                adapter.getItems()
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val adapter = rvReorder.adapter as ReorderRvAdapter
                adapter.moveItem(viewHolder.adapterPosition, target.adapterPosition)
                return true
            }

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Active rows may be dragged up or down and swiped toward the end; inactive rows
                // and the header get no flags, so they stay put.
                return if (items[viewHolder.adapterPosition].isActive)
                    makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.END)
                else 0
            }

            // Refusing inactive targets keeps dragged rows above the header; for example, dropping
            // onto the header row itself is not allowed.
            override fun canDropOver(
                recyclerView: RecyclerView,
                current: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ) = items[target.adapterPosition].isActive

            // Rebinding the swiped position puts the row back in view instead of leaving it swiped
            // out.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                rvReorder.adapter?.notifyItemChanged(viewHolder.adapterPosition)
            }

            override fun isItemViewSwipeEnabled() = true

            override fun isLongPressDragEnabled() = true
        }

        val itemTouchHelper = ItemTouchHelper(simpleItemTouchCallback)
        itemTouchHelper.attachToRecyclerView(rvReorder)
        rvReorder.adapter = ReorderRvAdapter(LayoutInflater.from(this@HomeReorderActivity), getRearrangeItemList(), itemTouchHelper)
    }

    /**
     * Without an adapter there is no order to read, so a toast is shown and the screen stays open.
     */
    private fun saveOrder() {
        if (rvReorder.adapter == null) {
            Toast.makeText(this, R.string.failed_to_reorder_home, Toast.LENGTH_SHORT).show()
            Timber.i("saveOrder: ${getString(R.string.failed_to_reorder_home)}, adapter is null")
            return
        }

        val adapter = rvReorder.adapter as ReorderRvAdapter
        val homeOrder = adapter.getHomeOrder()
        // The order is saved for the current user key and also kept in local preferences before
        // the screen closes.
        ActivityHelper.getInstance(this).saveHomeOrder(AppSession.preferences().getUserKey(), homeOrder)
        AppSession.preferences().setHomeOrder(homeOrder)
        Timber.i("saveOrder: homeOrder: $homeOrder")
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_reorder)

        ToolbarUtils.setupActionBar(this, R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.rearrange_list))
        }

        // Runs after setContentView, because the list view it configures comes from that layout.
        setupRecyclerView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the save item is handled here; every item, including the up button, still goes on
        // to the base class.
        when (item.itemId) {
            R.id.save -> {
                saveOrder()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
