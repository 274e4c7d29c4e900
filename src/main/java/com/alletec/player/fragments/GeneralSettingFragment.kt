/*
 * Subclasses build their rows in addOptions once the view exists. Each addOption row keeps its own
 * index and writes through its onChoose, then flags settingsChanged on the view model shared
 * through the host activity.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alletec.player.activities.ActivityViewModelLazy
import com.alletec.player.utils_base.BaseFragment
import com.example.purpleiptv.R
import io.nn.neun.SettingViewModel

/**
 * A general settings tab: rows of a title and a value; a click on the value moves to the next
 * choice, stores it and notes the change on the settings' view model.
 */
abstract class GeneralSettingFragment : BaseFragment() {
    private val viewModel: SettingViewModel by lazy { ActivityViewModelLazy(requireActivity(), null, null, null)() }
    /**
     * The value view of the first row added, which requestFirstFocus focuses.
     */
    private var firstValue: View? = null

    /** Adds the tab's rows through addOption. */
    abstract fun addOptions(options: LinearLayout)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_general_setting, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addOptions(view.findViewById(R.id.ll_general_options))
    }

    /** A row whose value is one of labels, starting at current; choosing one hands its index to onChoose. */
    fun addOption(options: LinearLayout, title: Int, labels: List<String>, current: Int, onChoose: (Int) -> Unit) {
        val row = layoutInflater.inflate(R.layout.item_general_option, options, false)
        row.findViewById<TextView>(R.id.txt_general_title).setText(title)
        val value = row.findViewById<TextView>(R.id.txt_general_value)
        // A stored value not among the labels arrives as -1 and is shown as the first label.
        var index = current.coerceIn(0, labels.size - 1)
        value.text = labels[index]
        value.setOnClickListener {
            // Wraps round: with three labels, index 2 moves to 0.
            index = (index + 1) % labels.size
            value.text = labels[index]
            onChoose(index)
            viewModel.settingsChanged.setOrPost(true)
        }
        if (firstValue == null) firstValue = value
        options.addView(row)
    }

    fun requestFirstFocus() {
        firstValue?.requestFocus()
    }
}
