/*
 * Shows the reader's menu entries as RecyclerView rows, each inflated from one layout and filled
 * with an icon and title, and reports a tapped row to the listener by its position in itemMenus.
 */
package com.brisavan.reader.viewer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.model.ItemMenuReader

class ItemMenuReaderAdapter(
    var context: Context,
    var itemMenus: ArrayList<ItemMenuReader>,
    var onItemMenuListener: OnItemMenuListener
) : RecyclerView.Adapter<ItemMenuReaderAdapter.MyViewHolder>() {

    /**
     * The holder keeps no view references, so each bind looks the icon and title views up again.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface OnItemMenuListener {
        fun onItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView attaches each row to the parent itself.
        return MyViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.layout_item_menu_reader,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.itemView.apply {
            itemMenus[position].let {
                findViewById<ImageView>(R.id.imgIconMenu).setImageResource(it.idIconMenu)
                findViewById<TextView>(R.id.txtTitleMenu).text = it.titleMenu
                // The listener receives the position captured at this bind, so it indexes
                // itemMenus as it stood when the row was last bound.
                setOnClickListener { onItemMenuListener.onItemClick(position) }
            }
        }
    }

    override fun getItemCount() = itemMenus.size


}
