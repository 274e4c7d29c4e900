/*
 * Resolves a ChannelDetailViewModel for an activity through Koin. Each invoke reads the activity's
 * ViewModelStore, picks creation extras, takes the activity's Koin scope and passes all of them to
 * resolveViewModel. Because the store is the activity's own, a model already held there is
 * returned instead of being built again.
 */
package com.alletec.player.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import io.nn.neun.ChannelDetailViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class ChannelDetailViewModelProvider(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier?,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: ParametersDefinition?
) : () -> ChannelDetailViewModel {
    override fun invoke(): ChannelDetailViewModel {
        val store: ViewModelStore = activity.viewModelStore
        // Extras from the supplied producer take priority; with no producer, the activity's
        // default creation extras are used.
        val extras: CreationExtras = extrasProducer?.invoke()
            ?: activity.defaultViewModelCreationExtras
        // Koin definitions come from the activity's scope, and qualifier and parameters are passed
        // through as given, including null.
        val scope: Scope = activity.getKoinScope()
        return resolveViewModel(
            ChannelDetailViewModel::class, store,
            extras = extras, qualifier = qualifier, scope = scope, parameters = parameters
        )
    }
}
