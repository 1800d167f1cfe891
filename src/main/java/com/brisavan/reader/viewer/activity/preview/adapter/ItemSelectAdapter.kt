/*
 * Drives a strip of image thumbnails followed by one trailing add tile. addItem takes the caller's
 * list of URI strings and appends an empty placeholder, and getItemViewType maps the last position
 * to the add layout. Image items report their position through onImageClick, and the add tile
 * calls onAddClick. selectedItem moves a highlight: the selected thumbnail gets zero vertical
 * margin and the others get 10sdp, so the selected one shows larger.
 */
package com.brisavan.reader.viewer.activity.preview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.brisavan.reader.viewer.R
import com.bumptech.glide.Glide

class ItemSelectAdapter(private val context: Context, private val onImageClick: (position: Int) -> Unit, private val onAddClick: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var typeNormal = 0;
    private val typeAdd = 1;
    /**
     * Defaults to 0, so the first thumbnail shows as selected until selectedItem is called.
     */
    private var selectedPos = 0;

    inner class ItemSelectAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imvPreview: ImageView = itemView.findViewById(R.id.ivPreview)
        private val cvPreview: CardView = itemView.findViewById(R.id.cvPreview)

        fun onBind(uri: String, pos: Int) {
            Glide.with(context)
                .load(uri)
                .into(imvPreview)
            itemView.setOnClickListener {
                onImageClick(pos)
            }

            // Example: if selectedPos is 2, the item at position 2 gets margins of 0 and position
            // 0 gets 10sdp above and below. Every bind sets the margin either way, so recycled
            // views do not keep an old highlight.
            val padding: Int = if (pos == selectedPos) 0 else context.resources.getDimensionPixelSize(R.dimen.size_10sdp)
            val params = cvPreview.layoutParams as MarginLayoutParams
            params.setMargins(0, padding, 0, padding)
            cvPreview.layoutParams = params
        }
    }

    inner class ItemAdd(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind() {
            itemView.setOnClickListener {
                onAddClick()
            }
        }

    }

    private var listItem: ArrayList<String> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == typeNormal) {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_item_preview, parent, false);
            ItemSelectAdapterViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_add_preview, parent, false);
            ItemAdd(view)
        }
    }

    override fun getItemCount(): Int {
        return listItem.size
    }

    // The last slot is always the "add" button
    override fun getItemViewType(position: Int): Int {
        // With three images the list holds four entries, and position 3, the appended "", uses the
        // add layout.
        return if (position == listItem.size - 1) typeAdd else typeNormal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemSelectAdapterViewHolder) {
            // The placeholder sits at the end, so these positions match the indices of the
            // caller's original images.
            holder.onBind(listItem[position], position)
        }
        else if (holder is ItemAdd) {
            holder.onBind()
        }
    }

    fun addItem(input: ArrayList<String>) {
        // The "" is added to the caller's own list. Passing the same list again appends another
        // "", and an empty input leaves only the add tile.
        listItem = input
        // Placeholder entry for the "add" button
        listItem.add("")
        notifyDataSetChanged()
    }

    fun selectedItem(pos: Int) {
        val oldPos = selectedPos
        selectedPos = pos
        // Both the old and new positions are rebound, so the previous item loses its highlight and
        // the new one gains it.
        notifyItemChanged(oldPos, null)
        notifyItemChanged(selectedPos, null)
    }

}
