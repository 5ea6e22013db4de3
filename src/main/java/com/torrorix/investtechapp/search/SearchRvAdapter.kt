/*
 * Shows a list that setItems replaces wholesale, with notifyDataSetChanged redrawing every row.
 * Each row shows the name and ticker. Backend results also show price, currency and a coloured
 * change, while recent-search rows leave the price empty.
 */
package com.torrorix.investtechapp.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.search.models.SearchResult
import com.torrorix.investtechapp.utils.colors.ColorResolver

/**
 * Search results and recent searches; the latter have no price to show.
 */
class SearchRvAdapter(private val onClick: (SearchResult) -> Unit) : RecyclerView.Adapter<SearchRvAdapter.ViewHolder>() {

    /**
     * Empty until the first setItems call.
     */
    private var items: List<SearchResult> = emptyList()

    fun setItems(items: MutableList<SearchResult>) {
        // Kept by reference, not copied.
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_search, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvName.text = item.companyName
        holder.tvTicker.text = item.ticker
        holder.tvPrice.text = if (item.isFromRecentSearchDb) "" else "${item.closePrice} ${item.currency}  ${item.getChangeString()}"
        // Recent-search rows keep whatever colour the holder had, and their empty price text hides
        // it anyway.
        if (!item.isFromRecentSearchDb) {
            holder.tvPrice.setTextColor(item.getChangeColor(ColorResolver.isDarkTheme(holder.itemView.context)))
        }
        holder.itemView.setOnClickListener { onClick(item) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvTicker: TextView = view.findViewById(R.id.tvTicker)
        val tvPrice: TextView = view.findViewById(R.id.tvPrice)
    }
}
