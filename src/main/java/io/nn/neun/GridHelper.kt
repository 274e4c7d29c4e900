/*
 * Thin wrappers over the leanback grid setters, so that column and row counts are set in one
 * place. setup passes 1 to configureGrid for either grid kind.
 */
package io.nn.neun

import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.VerticalGridView

/**
 * Sets up the leanback grids of the settings: a grid of columns, a single row.
 */
object GridHelper {
    fun setupVertical(grid: VerticalGridView, columns: Int) {
        // columns is passed straight through with no check.
        grid.setNumColumns(columns)
    }

    fun setupHorizontal(grid: HorizontalGridView) {
        // One row makes a horizontal grid scroll as a single strip.
        grid.setNumRows(1)
    }

    /** One row for a horizontal grid (series detail's seasons and episodes), one column for a vertical one. */
    fun setup(grid: BaseGridView) {
        grid.configureGrid(1)
    }
}
