/*
 * Keeps fragments and titles in two lists that are always filled together, so index i is both page
 * i and its tab title.
 */
package io.nn.neun

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The pages of the general settings tabs, each a fragment with its tab title.
 */
class SettingPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    fun getFragmentByTitle(title: String): Fragment? {
        // indexOf returns the first match, so with repeated titles only the first page is found;
        // an unknown title gives null.
        val index = titles.indexOf(title)
        return if (index == -1) null else fragments[index]
    }

    fun getPageTitle(position: Int): String = titles[position]

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]
}
