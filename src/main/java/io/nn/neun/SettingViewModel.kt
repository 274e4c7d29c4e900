/*
 * Holds three observable values that the settings activity and its fragments share, so they can
 * signal each other without direct references.
 */
package io.nn.neun

import androidx.lifecycle.ViewModel

/**
 * Shared by the settings screen and its fragments (one instance per SettingActivity): the parental
 * screen to show (0 set password, 1 enter password, 2 change password, 3 categories, 4 options),
 * a request to close the screen, and a note that a setting changed.
 */
class SettingViewModel : ViewModel() {
    val closeScreen = MainLiveData<Boolean>()
    val parentalControlScreen = MainLiveData<Int>()
    val settingsChanged = MainLiveData<Boolean>()
}
