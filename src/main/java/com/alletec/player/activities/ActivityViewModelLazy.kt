/*
 * Resolves the SettingViewModel through Koin each time it is invoked, reading the activity's
 * ViewModelStore, creation extras and Koin scope and passing them, with the optional qualifier and
 * parameters, to resolveViewModel.
 */
package com.alletec.player.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import io.nn.neun.SettingViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ActivityViewModelLazy(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier?,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> SettingViewModel {
    override fun invoke(): SettingViewModel {
        val viewModelStore = activity.viewModelStore
        // Uses the activity's default creation extras when no producer was supplied.
        val extras = extrasProducer?.invoke()
            ?: activity.defaultViewModelCreationExtras
        val scope = activity.getKoinScope()
        return resolveViewModel(
            SettingViewModel::class,
            viewModelStore,
            null,
            extras,
            qualifier,
            scope,
            parameters
        )
    }
}
