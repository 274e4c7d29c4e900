/*
 * onViewCreated asks the SDK for the live categories and hands them to CategoryLockAdapter. Each
 * checkbox writes its category's flag to the model and the database, and the write's callback
 * flags settingsChanged on the activity's SettingViewModel. The focus methods let the host move
 * key focus to and from the list.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.activities.ActivityViewModelLazy
import com.alletec.player.utils_base.BaseFragment
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.example.purpleiptv.R
import io.nn.neun.SettingViewModel

/**
 * The live TV categories with their parental lock. Ticking one locks the category in the database
 * (its channels' parental_control), so live TV asks for the parental password before showing it.
 */
class ParentalControl_CategoryFragment : BaseFragment() {
    private val viewModel: SettingViewModel by lazy { ActivityViewModelLazy(requireActivity(), null, null, null)() }
    private var categoryList: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_parental_category, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        categoryList = view.findViewById(R.id.rv_parental_categories)
        categoryList!!.layoutManager = LinearLayoutManager(requireContext())
        @Suppress("DEPRECATION")
        PurpleSDK.getDb().liveTv().getChannelCategories { categories ->
            view.findViewById<View>(R.id.txt_parental_empty).visibility = if (categories.isEmpty()) View.VISIBLE else View.GONE
            // The adapter is attached only when the query answers; until then the list is empty.
            categoryList?.adapter = CategoryLockAdapter(categories)
        }
    }

    fun requestFirstFocus() {
        categoryList?.requestFocus()
    }

    /**
     * True while the list or one of its rows holds focus; also false before the view is created.
     */
    fun isCategoryListFocused(): Boolean = categoryList?.hasFocus() == true

    fun setChannelFocus(hasFocus: Boolean) {
        // Only a loss of focus acts, pulling focus back onto the category list.
        if (!hasFocus) categoryList?.requestFocus()
    }

    private inner class CategoryLockAdapter(private val categories: List<LiveChannelModel>) :
        RecyclerView.Adapter<CategoryLockAdapter.Holder>() {

        override fun getItemCount(): Int = categories.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_parental_category, parent, false) as CheckBox)

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val category = categories[position]
            // Cleared first because a recycled holder still carries the previous row's listener,
            // and setting isChecked would fire it and write that row's lock.
            holder.check.setOnCheckedChangeListener(null)
            holder.check.text = category.category_name
            holder.check.isChecked = category.parental_control
            // The listener updates the model as well, so a row rebound after scrolling shows the
            // new state.
            holder.check.setOnCheckedChangeListener { _, isChecked ->
                category.parental_control = isChecked
                PurpleSDK.getDb().liveTv().updateParentalControl(category.category_id ?: "", isChecked) {
                    // Flagged only once the database write calls back.
                    viewModel.settingsChanged.setOrPost(true)
                }
            }
        }

        inner class Holder(val check: CheckBox) : RecyclerView.ViewHolder(check)
    }

    companion object {
        fun newInstance(): ParentalControl_CategoryFragment = ParentalControl_CategoryFragment()
    }
}
