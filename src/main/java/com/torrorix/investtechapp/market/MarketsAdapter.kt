/*
 * Lists markets with a radio button on the market whose code matches the stored one, and reports
 * every tap to onSelect. The checked market is resolved once, when the adapter is built, so a tap
 * never moves the check by itself.
 */
package com.torrorix.investtechapp.market

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.database.models.MarketItem

/**
 * The markets, the stored one checked. A tap reports the market selected before (null when none
 * of the list, or when it is the one tapped) and the tapped one.
 */
class MarketsAdapter(
    private val items: List<MarketItem>,
    private val onSelect: (previousMarket: MarketItem?, newlySelected: MarketItem) -> Unit
) : RecyclerView.Adapter<MarketsAdapter.ViewHolder>() {

    /**
     * Resolved once from preferences. It is null when no item has the stored code, and then no row
     * is checked.
     */
    private val selected = items.firstOrNull { it.code == AppSession.preferences().marketCode }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_market, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvName.text = item.name
        holder.tvCountry.text = item.country
        holder.rbSelected.isChecked = item == selected
        // With A stored, tapping B reports (A, B), and tapping A reports (null, A).
        holder.itemView.setOnClickListener { onSelect(selected.takeIf { it != item }, item) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvCountry: TextView = view.findViewById(R.id.tvCountry)
        val rbSelected: RadioButton = view.findViewById(R.id.rbSelected)
    }
}
