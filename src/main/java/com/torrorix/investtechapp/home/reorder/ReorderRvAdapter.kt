/*
 * Backs a drag-to-reorder list. The caller's ItemTouchHelper starts a drag from a row's handle,
 * moveItem swaps positions in the shared list, and getHomeOrder reads the resulting order of
 * active rows. The section header and ordinary rows use different layouts chosen by viewType.
 */
package com.torrorix.investtechapp.home.reorder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.torrorix.investtechapp.R
import java.util.Collections

/**
 * Rows of the rearrange screen: the active sections, the header, then the inactive ones. An active
 * row is dragged by its handle (or by a long press).
 */
class ReorderRvAdapter(
    private val inflater: LayoutInflater,
    private val items: ArrayList<ReorderItem>,
    private val itemTouchHelper: ItemTouchHelper
) : RecyclerView.Adapter<ReorderRvAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvHandle: View? = view.findViewById(R.id.tvHandle)
    }

    /**
     * Returns the live list, not a copy, so changes made through it post no adapter notification.
     */
    fun getItems(): ArrayList<ReorderItem> = items

    /**
     * The list matches what notifyItemMoved reports only when from and to are adjacent, because
     * swapping distant rows is not the same as moving one.
     */
    fun moveItem(from: Int, to: Int) {
        Collections.swap(items, from, to)
        notifyItemMoved(from, to)
    }

    /**
     * The values of the active rows in their current order, e.g. "0,1,7".
     */
    fun getHomeOrder(): String = items.filter { it.isActive }.joinToString(",") { it.value.toString() }

    override fun getItemViewType(position: Int) = items[position].viewType

    /**
     * TYPE_SECTION gets the section layout, and every other type gets the plain row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(inflater.inflate(
        if (viewType == ReorderItem.TYPE_SECTION) R.layout.item_reorder_section else R.layout.item_reorder, parent, false))

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvName.text = item.name
        // INVISIBLE keeps the handle's space, and an invisible view receives no touches, so
        // inactive rows cannot start a drag from it.
        holder.tvHandle?.visibility = if (item.isActive) View.VISIBLE else View.INVISIBLE
        // tvHandle is null in layouts without a handle, and the safe calls then skip it.
        holder.tvHandle?.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) itemTouchHelper.startDrag(holder)
            // Returning false leaves the touch for other handlers, such as a long press. The drag
            // itself has already started on finger down.
            false
        }
    }

    override fun getItemCount() = items.size
}
