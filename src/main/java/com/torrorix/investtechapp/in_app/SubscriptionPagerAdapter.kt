/*
 * Feeds a ViewPager with one PageFragment per VpItem. Each page's description and image resource
 * travel in fragment arguments, so a page can be rebuilt from its Bundle alone. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed state.
 */
package com.torrorix.investtechapp.in_app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.torrorix.investtechapp.R

/**
 * One page per item of a subscription product: its image above its text.
 */
class SubscriptionPagerAdapter(fm: FragmentManager, private val items: List<SubscriptionItem.VpItem>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * FragmentPagerAdapter calls this only when the manager holds no fragment for the position
     * yet. A page restored after recreation keeps the arguments it was first given.
     */
    override fun getItem(position: Int): Fragment = PageFragment().apply {
        arguments = Bundle().apply {
            putString("description", items[position].description)
            putInt("image_res", items[position].imageRes)
        }
    }

    override fun getCount() = items.size

    /**
     * A nested class, and so static, with a no-arg constructor, which lets the framework recreate
     * it. It reads everything from its arguments.
     */
    class PageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val view = inflater.inflate(R.layout.item_subscription_page, container, false)
            view.findViewById<ImageView>(R.id.ivPage).setImageResource(requireArguments().getInt("image_res"))
            view.findViewById<TextView>(R.id.tvPage).text = requireArguments().getString("description")
            return view
        }
    }
}
