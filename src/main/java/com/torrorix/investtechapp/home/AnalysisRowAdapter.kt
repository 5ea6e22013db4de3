/*
 * Displays a list of any item type in analysis rows and leaves the filling of each row to a
 * caller-supplied function.
 */
package com.torrorix.investtechapp.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torrorix.investtechapp.R

/**
 * The rows of the analysis lists (item_analysis_row): [bind] fills a row, a tap hands its item to
 * [onClick]. Texts left empty are not shown.
 */
open class AnalysisRowAdapter<T>(
    val items: List<T>,
    private val onClick: (T) -> Unit,
    private val bind: ViewHolder.(T) -> Unit
) : RecyclerView.Adapter<AnalysisRowAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvChange: TextView = view.findViewById(R.id.tvChange)
        val ivArrow: ImageView = view.findViewById(R.id.ivArrow)
        val tvText: TextView = view.findViewById(R.id.tvText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_analysis_row, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // bind should set every text on each call: holders are reused, and the visibility check
        // below reads whatever text the view still holds, so a skipped text would show the
        // previous row's value.
        holder.bind(item)
        listOf(holder.tvTitle, holder.tvChange, holder.tvText).forEach {
            it.visibility = if (it.text.isEmpty()) View.GONE else View.VISIBLE
        }
        // The listener captures this item, so binding a reused holder again replaces it.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = items.size
}
