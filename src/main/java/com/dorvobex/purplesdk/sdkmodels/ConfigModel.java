/*
 * Holds the app's remote configuration as Gson fills it and exposes each value through a read-only
 * getter.
 */
package com.dorvobex.purplesdk.sdkmodels;

/**
 * The app's remote configuration. Gson fills the fields under their JSON names; the getters let
 * Kotlin read each value either as a property (config.app_mode) or by the getter's name.
 */
public class ConfigModel {
    /**
     * String fields that start as "" return "" when the JSON omits them, but null when the JSON
     * sends an explicit null.
     */
    private String app_mode = "";
    private boolean auto_login;
    /**
     * Booleans not present in the JSON stay false, and version_code stays 0.
     */
    private boolean multi_profile;
    private boolean server_selection;
    private boolean show_intro_video;
    private String stream_format = "";
    private String web_privacy_policy = "";
    private String defult_language = "";
    private boolean app_img;
    /**
     * Image and version strings have no initial value, so they are null when the JSON omits them.
     */
    private String app_logo;
    private String splash_image;
    private String back_image;
    private boolean is_version_check_on;
    private int version_code;
    private String version_name;
    private String version_url;
    private String version_url_apk;
    private String version_message;
    private boolean version_force_update;

    public String getApp_mode() {
        return app_mode;
    }

    public boolean getAuto_login() {
        return auto_login;
    }

    public boolean getMulti_profile() {
        return multi_profile;
    }

    public boolean getServer_selection() {
        return server_selection;
    }

    public boolean getShow_intro_video() {
        return show_intro_video;
    }

    public String getStream_format() {
        return stream_format;
    }

    public String getWeb_privacy_policy() {
        return web_privacy_policy;
    }

    public String getDefult_language() {
        return defult_language;
    }

    public boolean getApp_img() {
        return app_img;
    }

    public String getApp_logo() {
        return app_logo;
    }

    public String getSplash_image() {
        return splash_image;
    }

    public String getBack_image() {
        return back_image;
    }

    /**
     * Unlike the other getters, this one carries the field's own name instead of a get prefix.
     */
    public boolean is_version_check_on() {
        return is_version_check_on;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getVersion_url() {
        return version_url;
    }

    public String getVersion_url_apk() {
        return version_url_apk;
    }

    public String getVersion_message() {
        return version_message;
    }

    public boolean getVersion_force_update() {
        return version_force_update;
    }
}
