/*
 * Declares the Koin module that App starts alongside the SDK's module; screens get their view
 * models from it.
 */
package com.alletec.player

import io.nn.neun.ChannelDetailViewModel
import io.nn.neun.FetchViewModel
import io.nn.neun.LoginViewModel
import io.nn.neun.MovieSeriesViewModel
import io.nn.neun.PlaylistViewModel
import io.nn.neun.PurchaseViewModel
import io.nn.neun.SettingViewModel
import io.nn.neun.SplashViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The app's view models. The login fragments share the LoginActivity's LoginViewModel.
 */
val appModule = module {
    // viewModel entries are factories: Koin keeps one instance per ViewModelStoreOwner, so two
    // screens share one only by resolving through the same owner.
    viewModel { SplashViewModel() }
    viewModel { LoginViewModel() }
    viewModel { PlaylistViewModel() }
    viewModel { FetchViewModel() }
    viewModel { ChannelDetailViewModel() }
    viewModel { MovieSeriesViewModel() }
    viewModel { PurchaseViewModel() }
    viewModel { SettingViewModel() }
}
