/*
 * Shows a caller-owned mutable list of companies and switches between one-column rows and a
 * two-column grid at runtime. The adapter remembers the RecyclerView it is attached to, so
 * setListMode can swap that view's layout manager. The view type follows the same flag, so a
 * holder inflated for one layout is never reused for the other. removeItem and restoreItem edit
 * the shared list in place and post per-item notifications. removeItem returns the company so it
 * can be put back at the same index.
 */
package com.torrorix.investtechapp.home.favorites

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.home.models.Company

/**
 * The favourite companies, as rows in list mode or as tiles of a two-column grid.
 */
class FavoritesRvAdapter(
    private val items: MutableList<Company>,
    private var isListView: Boolean,
    private val onClick: (Company) -> Unit
) : RecyclerView.Adapter<FavoritesRvAdapter.ViewHolder>() {

    /**
     * Null while detached. It is set on attach so that a later mode change can reach the view.
     */
    private var recyclerView: RecyclerView? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTicker: TextView = view.findViewById(R.id.tvTicker)
        val tvName: TextView = view.findViewById(R.id.tvName)
    }

    /**
     * Changing the flag changes getItemViewType for every position. Replacing the layout manager
     * makes the rows lay out again with holders of the matching type. Before attach, only the flag
     * is stored and onAttachedToRecyclerView applies it.
     */
    fun setListMode(isListView: Boolean) {
        this.isListView = isListView
        recyclerView?.let { setLayoutManager(it) }
    }

    /**
     * The list is the caller's own object, so the caller sees the removal too. An out-of-range
     * position throws from removeAt.
     */
    fun removeItem(position: Int): Company {
        val company = items.removeAt(position)
        notifyItemRemoved(position)
        return company
    }

    /**
     * The position may equal the current size, which appends; a larger value throws.
     */
    fun restoreItem(company: Company, position: Int) {
        items.add(position, company)
        notifyItemInserted(position)
    }

    /**
     * This also empties the caller's list, because it is the same object.
     */
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    private fun setLayoutManager(rv: RecyclerView) {
        rv.layoutManager = if (isListView) LinearLayoutManager(rv.context) else GridLayoutManager(rv.context, 2)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        setLayoutManager(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    /**
     * 0 selects the list-row layout in onCreateViewHolder, and 1 selects the grid tile.
     */
    override fun getItemViewType(position: Int) = if (isListView) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(parent.context)
        .inflate(if (viewType == 0) R.layout.item_favorite_list else R.layout.item_favorite_grid, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val company = items[position]
        holder.tvTicker.text = company.ticker
        holder.tvName.text = company.companyName
        // The click captures the bound company rather than the position. It stays correct after
        // notifyItemRemoved shifts other rows without rebinding them.
        holder.itemView.setOnClickListener { onClick(company) }
    }

    override fun getItemCount() = items.size
}
