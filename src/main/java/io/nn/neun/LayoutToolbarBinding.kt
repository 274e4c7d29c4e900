/*
 * Holds the toolbar's back control and title views after a single lookup, so screens set the title
 * and back action through fields. Both inflate overloads delegate to bind, which casts the root
 * and resolves the two children by id.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.example.purpleiptv.R

/**
 * View binding of layout/layout_toolbar.xml. The screens' toolbar: back and title.
 */
class LayoutToolbarBinding private constructor(
    val root: LinearLayout,
    val btnBack: TextView,
    val txtToolbarTitle: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutToolbarBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutToolbarBinding {
            val view = inflater.inflate(R.layout.layout_toolbar, parent, false)
            // With attachToParent true but a null parent, the view is still inflated and bound,
            // but it is attached to nothing.
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View): LayoutToolbarBinding = LayoutToolbarBinding(
            view as LinearLayout,
            view.findViewById(R.id.btn_back),
            view.findViewById(R.id.txt_toolbar_title)
        )
    }
}
