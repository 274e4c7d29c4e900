/*
 * A Material text input field that passes each finished edit to one optional Kotlin callback.
 * Every constructor registers the same TextWatcher. Its afterTextChanged hands the non-null
 * Editable to whatever lambda setWatcherListener last stored. Edits made before a listener is set
 * reach no callback.
 */
package com.alletec.player.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

class CustomTextInputEditText : TextInputEditText {

    /**
     * Stays null until setWatcherListener is called. It is read again on every change, so a
     * replacement lambda takes effect from the next edit.
     */
    private var watcherListener: ((Editable) -> Unit)? = null

    /**
     * All three constructors add the same watcher, so the callback works whichever one the
     * framework uses. XML inflation goes through the AttributeSet constructors.
     */
    constructor(context: Context) : super(context) {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    watcherListener?.invoke(it)
                }
            }
        })
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    watcherListener?.invoke(it)
                }
            }
        })
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    ) {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    watcherListener?.invoke(it)
                }
            }
        })
    }

    /**
     * Only one callback is kept, so a second call replaces the first listener rather than adding
     * to it.
     */
    fun setWatcherListener(watcherListener: (Editable) -> Unit) {
        this.watcherListener = watcherListener
    }
}
