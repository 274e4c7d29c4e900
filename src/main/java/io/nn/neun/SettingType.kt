/*
 * Lists the kinds of setting; the order of the entries fixes each type number.
 */
package io.nn.neun

/**
 * The settings by type number (the ordinal), as SettingActivity numbers them; [nm] is the name
 * logged for a selection.
 */
enum class SettingType(val nm: String) {
    /**
     * ACCOUNT_INFO is 0 and USER_CONSENT is 16. Inserting or moving an entry renumbers every later
     * one, so numbers that are stored or passed around change meaning.
     */
    ACCOUNT_INFO("account_info"),
    STREAM_FORMAT("stream_format"),
    PARENTAL_CONTROL("parental_control"),
    PLAYER_SELECTION("player_selection"),
    EXTERNAL_PLAYER("external_player"),
    TIME_FORMAT("time_format"),
    CLEAR_CACHE("clear_cache"),
    CHANGE_LANGUAGE("change_language"),
    PRIVACY_POLICY("privacy_policy"),
    CHECK_UPDATE("check_update"),
    SPEED_TEST("speed_test"),
    GENERAL_SETTINGS("general_settings"),
    REFRESH_DATA("refresh_data"),
    SYSTEM_SETTINGS("system_settings"),
    DEVICE_TYPE("device_type"),
    REMOVE_ADS("remove_ads"),
    USER_CONSENT("user_consent"),
}
