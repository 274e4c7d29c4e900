/*
 * A holder of two mutable strings that start empty; nothing here checks their format.
 */
package com.alletec.player.models

/** A time zone of the settings list: its ID and its offset label (" GMT+01:00"). */
class SpinnerModel {
    var gmtName: String = ""
    var gmttime: String = ""
}
