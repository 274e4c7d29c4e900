/*
 * Shows the languages and tracks a single selected index. The index starts at the entry whose code
 * matches the given language and moves with each click. A click rebinds only the old and new rows,
 * then passes the chosen model to dListener, so the highlight comes from each row's isSelected
 * state at bind time.
 */
package io.nn.neun

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.models.LanguageModel
import com.example.purpleiptv.R

/**
 * The language grid of the onboarding and settings screens. The entry whose code matches
 * selectedLanguage (ignoring case) starts selected; a click selects the entry and hands it to
 * dListener. isPopupSetting marks the onboarding use (the same tiles either way).
 */
class LanguageAdapter(
    private val isPopupSetting: Boolean,
    private val sdtContext: Context,
    selectedLanguage: String,
    private val languageList: ArrayList<LanguageModel>,
    private val dListener: (LanguageModel) -> Unit
) : RecyclerView.Adapter<LanguageAdapter.LanguageHolder>() {

    /** Position of the selected language, -1 when none matches. */
    var selectedPosition: Int = languageList.indexOfFirst { it.languageCode.equals(selectedLanguage, ignoreCase = true) }
        /**
         * Only a click inside the adapter moves it, so outside code can read the selection but not
         * set it.
         */
        private set

    /**
     * Returns the same value as the property, for callers that want a method.
     */
    fun selectedPosition(): Int = selectedPosition

    override fun getItemCount(): Int = languageList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageHolder =
        LanguageHolder(LayoutInflater.from(sdtContext).inflate(R.layout.item_language, parent, false))

    override fun onBindViewHolder(holder: LanguageHolder, position: Int) {
        val language = languageList[position]
        holder.name.text = language.languageName
        // The highlight follows isSelected; rebinding after a click is what moves it.
        holder.name.isSelected = position == selectedPosition
        holder.name.setOnClickListener {
            val previous = selectedPosition
            // Read at click time, so it follows moves since binding. For example, with the
            // selection at 2, a click on row 5 rebinds rows 2 and 5 and hands item 5 to the
            // listener.
            selectedPosition = holder.absoluteAdapterPosition
            // With no earlier match (-1) there is no old row to clear. Clicking the selected row
            // rebinds that one row twice.
            if (previous != -1) notifyItemChanged(previous)
            notifyItemChanged(selectedPosition)
            dListener(languageList[selectedPosition])
        }
    }

    class LanguageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.txt_language)
    }
}
