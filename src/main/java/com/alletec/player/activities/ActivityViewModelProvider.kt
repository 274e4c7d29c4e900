package com.alletec.player.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import io.nn.neun.MovieSeriesViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves the activity's view model through Koin
class ActivityViewModelProvider(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier?,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: ParametersDefinition?
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        val viewModelStore = activity.viewModelStore
        // Caller-supplied extras take precedence; otherwise the activity's default creation extras
        // are used.
        val extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
        val scope = activity.getKoinScope()

        // Resolving against the activity's ViewModelStore returns the stored instance across
        // configuration changes instead of building a new one.
        // The resolved type is always MovieSeriesViewModel, whichever activity is passed.
        return resolveViewModel(
            MovieSeriesViewModel::class,
            viewModelStore,
            null,
            extras,
            qualifier,
            scope,
            parameters
        )
    }
}
