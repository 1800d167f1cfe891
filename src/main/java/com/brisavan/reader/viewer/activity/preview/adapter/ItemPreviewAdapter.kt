/*
 * Backs a RecyclerView in which each item shows one image, loaded by Glide from a URI string in
 * the list. addItem replaces the whole list and redraws every item. onBindViewHolder looks up the
 * string at the position, and the holder's onBind loads it into that item's ImageView.
 */
package com.brisavan.reader.viewer.activity.preview.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.brisavan.reader.viewer.R
import com.bumptech.glide.Glide

class ItemPreviewAdapter(private val context: Context) : RecyclerView.Adapter<ItemPreviewAdapter.ItemPreviewAdapterViewHolder>() {


    /**
     * addItem assigns the caller's list here without copying it, so this adapter and the caller
     * share one list object.
     */
    private var listItem: ArrayList<String> = ArrayList()

    inner class ItemPreviewAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imvPreview: ImageView = itemView.findViewById(R.id.ivPreview)

        fun onBind(uri: String) {
            // Because the holder is an inner class, it can read the adapter's current listItem
            // size when it logs.
            Log.d("3333335555", "NotifyDataSetChanged " + listItem.size + ": "+ uri)
            Glide.with(context)
                .load(uri)
                .into(imvPreview)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemPreviewAdapterViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_item_preview_vp, parent, false);
        return ItemPreviewAdapterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listItem.size
    }

    override fun onBindViewHolder(holder: ItemPreviewAdapterViewHolder, position: Int) {
        val uri = listItem[position]
        holder.onBind(uri)
    }

    fun addItem(input: ArrayList<String>) {
        listItem = input
        // Every item is redrawn, because a replaced list gives no finer change information.
        notifyDataSetChanged()
    }

}
