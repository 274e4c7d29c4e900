/*
 * Reloads one category's items on the activity when invoked.
 */
package com.alletec.player.activities

import kotlin.jvm.internal.Ref

class CategoryRefreshAction(
    private val activity: MovieSeriesCategoryActivity,
    private val id: String,
    private val index: Int,
    private val categoryTitle: Ref.ObjectRef<String>
) : () -> Unit {
    override fun invoke() {
        // The title is read at call time, so later changes are picked up.
        activity.loadCategoryItems(id, index, categoryTitle.element)
    }
}
