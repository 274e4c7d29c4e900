/*
 * Binds each DnsModel's title into an inflated TextView row and reports clicks back through the
 * constructor's callback.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvobex.purplesdk.sdkmodels.DnsModel
import com.example.purpleiptv.R

/**
 * The DNS servers of the DNS-code login's drop-down; a click hands the server to onSelect.
 */
class DnsAdapter(
    private val dnsList: List<DnsModel>,
    private val onSelect: (DnsModel) -> Unit
) : RecyclerView.Adapter<DnsAdapter.DnsHolder>() {

    override fun getItemCount(): Int = dnsList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DnsHolder =
        DnsHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_dns, parent, false) as TextView)

    override fun onBindViewHolder(holder: DnsHolder, position: Int) {
        holder.title.text = dnsList[position].mDnsTitle
        // The position is read when the row is clicked, not captured from position at bind time,
        // so the server handed on follows the row's current place.
        holder.title.setOnClickListener { onSelect(dnsList[holder.absoluteAdapterPosition]) }
    }

    class DnsHolder(val title: TextView) : RecyclerView.ViewHolder(title)
}
