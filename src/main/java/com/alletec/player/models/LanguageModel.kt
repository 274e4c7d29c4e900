package com.alletec.player.models

/**
 * A language the app offers: its code (stored as KEY_CURRENT_LANGUAGE_CODE) and the name shown.
 */
class LanguageModel(
    var languageCode: String?,
    var languageName: String
)
