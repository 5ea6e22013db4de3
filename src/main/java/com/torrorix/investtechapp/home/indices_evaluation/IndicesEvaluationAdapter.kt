/*
 * Draws the header and the index rows from one layout. Every holder has the same six columns plus
 * the sort label, and onBindViewHolder fills them according to item.viewType. The header puts the
 * term titles as text in the last three columns and shows the sort label, which calls onSortClick.
 * Index rows put arrow drawables in those columns, colour the change and report taps through
 * onClick. items is a public var, and the adapter posts no notification when it is replaced.
 */
package com.torrorix.investtechapp.home.indices_evaluation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.IndicesEvaluationResponse
import com.torrorix.investtechapp.home.models.CandidateFormatter
import com.torrorix.investtechapp.home.models.IndicesEvaluation

/**
 * The evaluation table: the header row (column titles and the sort action), then one row per
 * index with its short, medium and long term arrows.
 */
class IndicesEvaluationAdapter(
    var items: List<IndicesEvaluation>,
    private val onSortClick: () -> Unit,
    private val onClick: (IndicesEvaluation) -> Unit
) : RecyclerView.Adapter<IndicesEvaluationAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvSort: TextView = view.findViewById(R.id.tvSort)
        /**
         * Order matters here. Binding destructures the first three views and treats the last three
         * as the short, medium and long term columns.
         */
        val columns: List<TextView> = listOf(R.id.tvIndex, R.id.tvClose, R.id.tvChange, R.id.tvShort, R.id.tvMedium, R.id.tvLong)
            .map { view.findViewById<TextView>(it) }
    }

    /**
     * The view type only keeps recycle pools apart, since both types inflate the same layout.
     */
    override fun getItemViewType(position: Int) = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_indices_evaluation, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val (tvIndex, tvClose, tvChange) = holder.columns
        tvIndex.text = item.index
        tvClose.text = item.close
        tvChange.text = item.change
        val terms = holder.columns.drop(3)
        // Header and rows have different view types, so a holder never moves between them.
        // Settings made in only one branch, such as the visible sort label, the arrows or the
        // change colour, therefore never carry over to the other.
        if (item.viewType == IndicesEvaluationResponse.TYPE_HEADER) {
            terms.zip(listOf(item.short, item.medium, item.long)).forEach { (tv, title) -> tv.text = title }
            holder.tvSort.visibility = View.VISIBLE
            // The header item carries the active sort option, and that option's label resource
            // fills the sort_by format string.
            holder.tvSort.text = holder.itemView.context.run { getString(R.string.sort_by, getString(item.sortOption.labelRes)) }
            holder.tvSort.setOnClickListener { onSortClick() }
        } else {
            // The colour follows the sign of the change text: up, down, or flat when the text does
            // not parse.
            tvChange.setTextColor(CandidateFormatter.changeColor(item.change))
            // Each arrow becomes its column's left drawable; 0 for the other three sides means no
            // drawable.
            terms.zip(listOf(item.shortTermArrowRes, item.mediumTermArrowRes, item.longTermArrowRes))
                .forEach { (tv, arrow) -> tv.setCompoundDrawablesWithIntrinsicBounds(arrow, 0, 0, 0) }
            holder.itemView.setOnClickListener { onClick(item) }
        }
    }

    override fun getItemCount() = items.size
}
