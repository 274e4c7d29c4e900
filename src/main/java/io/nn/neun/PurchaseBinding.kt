/*
 * Turns activity_purchase into typed fields. inflate creates the view, and bind finds each child
 * once by id and nests the toolbar's own binding. Each of the three plans (six-month, yearly,
 * lifetime) has a container, a name, a price and a description, plus five feature lines numbered 1
 * to 5. The plan fields therefore follow one fixed pattern.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.example.purpleiptv.R

/**
 * View binding of layout/activity_purchase.xml. The purchase screen: the toolbar, the three plans
 * (name, price, feature lines, description) and the restore button.
 */
class PurchaseBinding private constructor(
    val root: LinearLayout,
    val toolbar: LayoutToolbarBinding,
    val llSixMonth: LinearLayout,
    val llYearly: LinearLayout,
    val llLifeTime: LinearLayout,
    val btnPurchase: Button,
    val txtSixMonth: TextView,
    val txtSixMonthPrice: TextView,
    val txtSixMonthDesc: TextView,
    val txtYearly: TextView,
    val txtYearlyPrice: TextView,
    val txtYearlyDesc: TextView,
    val txtLifeTime: TextView,
    val txtLifeTimePrice: TextView,
    val txtLifeTimeDesc: TextView,
    val txtSixMonth1: TextView,
    val txtSixMonth2: TextView,
    val txtSixMonth3: TextView,
    val txtSixMonth4: TextView,
    val txtSixMonth5: TextView,
    val txtYearly1: TextView,
    val txtYearly2: TextView,
    val txtYearly3: TextView,
    val txtYearly4: TextView,
    val txtYearly5: TextView,
    val txtLifeTime1: TextView,
    val txtLifeTime2: TextView,
    val txtLifeTime3: TextView,
    val txtLifeTime4: TextView,
    val txtLifeTime5: TextView
) {
    companion object {
        /**
         * Inflates with no parent and attaches nothing.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PurchaseBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PurchaseBinding {
            // attachToRoot is false and the view is added by hand. This way the parent's layout
            // params apply, and the screen's LinearLayout is what comes back; a null parent adds
            // nothing.
            val view = inflater.inflate(R.layout.activity_purchase, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The root must be a LinearLayout, and the argument order must match the constructor. The
         * TextViews all share one type, so two swapped ids still compile but fill the wrong
         * fields. The toolbar field wraps the view with id toolbar in its own
         * LayoutToolbarBinding.
         */
        @JvmStatic
        fun bind(view: View): PurchaseBinding = PurchaseBinding(
            view as LinearLayout,
            LayoutToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.llSixMonth),
            view.findViewById(R.id.llYearly),
            view.findViewById(R.id.llLifeTime),
            view.findViewById(R.id.btnPurchase),
            view.findViewById(R.id.txtSixMonth),
            view.findViewById(R.id.txtSixMonthPrice),
            view.findViewById(R.id.txtSixMonthDesc),
            view.findViewById(R.id.txtYearly),
            view.findViewById(R.id.txtYearlyPrice),
            view.findViewById(R.id.txtYearlyDesc),
            view.findViewById(R.id.txtLifeTime),
            view.findViewById(R.id.txtLifeTimePrice),
            view.findViewById(R.id.txtLifeTimeDesc),
            view.findViewById(R.id.txtSixMonth1),
            view.findViewById(R.id.txtSixMonth2),
            view.findViewById(R.id.txtSixMonth3),
            view.findViewById(R.id.txtSixMonth4),
            view.findViewById(R.id.txtSixMonth5),
            view.findViewById(R.id.txtYearly1),
            view.findViewById(R.id.txtYearly2),
            view.findViewById(R.id.txtYearly3),
            view.findViewById(R.id.txtYearly4),
            view.findViewById(R.id.txtYearly5),
            view.findViewById(R.id.txtLifeTime1),
            view.findViewById(R.id.txtLifeTime2),
            view.findViewById(R.id.txtLifeTime3),
            view.findViewById(R.id.txtLifeTime4),
            view.findViewById(R.id.txtLifeTime5)
        )
    }
}
