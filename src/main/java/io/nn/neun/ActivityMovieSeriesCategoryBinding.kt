/*
 * Binds the movie and series browse screen. inflate creates the layout and calls bind, which
 * resolves the toolbar include, the search field, the two action texts and the two grids once
 * each.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.widget.VerticalGridView
import com.example.purpleiptv.R

/**
 * View binding of layout/activity_movie_series_category.xml. Movies or series: the toolbar, search and sort, the
 * categories and the items of the chosen one.
 */
class ActivityMovieSeriesCategoryBinding private constructor(
    val root: LinearLayout,
    val layoutToolbar: LayoutToolbarBinding,
    val etSearch: EditText,
    val btnSearch: TextView,
    val btnSort: TextView,
    val vgvCategories: VerticalGridView,
    val vgvItems: VerticalGridView,
    val txtNoData: TextView
) {
    /**
     * Only factory methods are offered, so the private constructor keeps every instance tied to
     * bind's lookups.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMovieSeriesCategoryBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityMovieSeriesCategoryBinding {
            val view = inflater.inflate(R.layout.activity_movie_series_category, parent, false)
            // A null parent is skipped even when attaching is asked for.
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * btnSearch and btnSort are TextViews here, unlike the ImageView search button of the live
         * TV binding. The root must be a LinearLayout, and the arguments follow constructor order.
         */
        @JvmStatic
        fun bind(view: View): ActivityMovieSeriesCategoryBinding = ActivityMovieSeriesCategoryBinding(
            view as LinearLayout,
            LayoutToolbarBinding.bind(view.findViewById(R.id.layout_toolbar)),
            view.findViewById(R.id.et_search),
            view.findViewById(R.id.btn_search),
            view.findViewById(R.id.btn_sort),
            view.findViewById(R.id.vgv_categories),
            view.findViewById(R.id.vgv_items),
            view.findViewById(R.id.txt_no_data)
        )
    }
}
