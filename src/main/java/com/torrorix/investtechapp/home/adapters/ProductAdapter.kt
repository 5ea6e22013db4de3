/*
 * Binds a fixed list of products to rows and forwards taps to the caller with the tapped row's
 * position.
 */
package com.torrorix.investtechapp.home.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.home.models.Product

/**
 * Rows of the subscriptions tab: title, description and the price, or the subscribe label while
 * the store has given no price. A tap reports the row's position.
 */
class ProductAdapter(
    private val context: Context?,
    private val items: List<Product>,
    private val onClick: (View?, position: Int) -> Unit
) : RecyclerView.Adapter<ProductAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tvProductTitle)
        val tvDescription: TextView = view.findViewById(R.id.tvProductDescription)
        val tvPrice: TextView = view.findViewById(R.id.tvProductPrice)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.item_product, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = items[position]
        val res = holder.itemView.resources
        holder.tvTitle.setText(product.titleRes)
        holder.tvDescription.text = product.description
        // A subscribed product shows subsDetail even when it has a price. Otherwise a non-empty
        // price is put into the per-month template, and an empty one falls back to the subscribe
        // label.
        holder.tvPrice.text = when {
            product.isSubscribed -> product.subsDetail
            product.price.isNotEmpty() -> String.format(res.getString(R.string.per_month_template), product.price)
            else -> res.getString(R.string.subscribe)
        }
        // The position is read when the row is tapped, not when it is bound, so it stays right
        // after rows shift; it is RecyclerView.NO_POSITION if the row has left the adapter.
        holder.itemView.setOnClickListener { onClick(it, holder.adapterPosition) }
    }

    override fun getItemCount() = items.size
}
