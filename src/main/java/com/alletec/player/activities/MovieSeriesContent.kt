package com.alletec.player.activities

import io.nn.neun.BaseActivity
import io.nn.neun.MovieSeriesViewModel

/**
 * The movie or series content a screen shows: the screen's MovieSeriesViewModel, whose content is
 * shared app-wide. (Screens with a Koin `by viewModel()` import theirs explicitly, which wins.)
 */
fun BaseActivity.viewModel(): MovieSeriesViewModel =
    ActivityViewModelProvider(this, null, null, null).invoke() as MovieSeriesViewModel
