/*
 * Shows a list of files as RecyclerView rows, each with a type icon chosen by extension, the name,
 * the last-modified time and a favorite star, and passes taps on to the caller's listeners.
 * Setting isSelectedMode rebinds every row, which shows the checkboxes and hides the stars.
 * Checked files collect in mSelectedFile, which outlives rebinds and decides each checkbox's
 * state. A favorite tap updates both the flag stored through Utils and the shared
 * HomeActivity2.fileFavorites list.
 */
package com.brisavan.reader.viewer.adapter

import android.graphics.Color
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.SplashActivity
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.util.Utils

import kotlinx.android.synthetic.main.layout_item_list_file.view.*

import java.io.File
import java.util.Date

class ListFileSearchAdapter(
    var mFiles: ArrayList<File>,
    var onItemListener: OnItemListener,
    var color: Int,
    var isListFile: Boolean = true,
    val onItemSelectListener: OnItemSelectListener? = null,
    val onItemMoreListener: OnItemMoreListener? = null
) : RecyclerView.Adapter<ListFileSearchAdapter.MyViewHolder>() {
    /**
     * The setter calls notifyDataSetChanged so every visible row rebinds and switches between
     * checkbox and star at once.
     */
    var isSelectedMode = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * contains and remove use File equality, which compares path names, so two File objects for
     * the same path count as one selection.
     */
    val mSelectedFile = ArrayList<File>()

    interface OnItemListener {
        fun onItemClick(name: String, url: String)
    }

    interface OnItemSelectListener {
        fun onItemSelected()
    }

    interface OnItemMoreListener {
        fun onItemMore(name: String, url: String, pos: Int)
    }

    /**
     * Inflates with attachToRoot false because RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_item_list_file, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Only theme 1 sets the dark background and white text. Any other value leaves the colors
        // as they are.
        if (SplashActivity.theme == 1) {
            holder.itemView.my_main.setBackgroundResource(R.drawable.bg_item_file_dark)
            holder.itemView.tvName.setTextColor(Color.WHITE)
            holder.itemView.tvTime.setTextColor(Color.WHITE)
        }
        holder.itemView.cbSelected.visibility = if (isSelectedMode) View.VISIBLE else View.GONE
        holder.itemView.imgFavorite.visibility = if (isSelectedMode) View.INVISIBLE else View.VISIBLE
        val file = mFiles[position]
        val name = file.name
        holder.itemView.cbSelected.isChecked = mSelectedFile.contains(file)
        // Extension checks ignore case, so "A.PDF" shows the PDF icon; an unknown extension clears
        // the icon a recycled row may still show.
        if (name.endsWith(".pdf", true)) {
            holder.itemView.imgType.setImageResource(R.drawable.ic_icon_menu_pdf)

        } else if (name.endsWith(".doc", true) || name.endsWith(".docx", true)) {
            holder.itemView.imgType.setImageResource(R.drawable.ic_icon_menu_word)
        } else if (name.endsWith(".xlsx", true) || name.endsWith(".xls", true)) {
            holder.itemView.imgType.setImageResource(R.drawable.ic_icon_menu_excel)
        } else if (name.endsWith(".pptx", true) || name.endsWith(".ppt", true)) {
            holder.itemView.imgType.setImageResource(R.drawable.ic_icon_menu_ppt)
        } else if (name.endsWith(".png", true) || name.endsWith(".jpg", true) || name.endsWith(".jpeg", true)) {
            holder.itemView.imgType.setImageResource(R.drawable.ic_icon_menu_screenshot)
        } else if (name.endsWith(".txt", true)) {
            holder.itemView.imgType.setImageResource(R.drawable.ic_icon_menu_txt)
        } else {
            holder.itemView.imgType.setImageDrawable(null)
        }
        holder.itemView.tvName.text = name
        val lastModified = file.lastModified()

        // The pattern uses a 12-hour clock with a marker, so 14:05:09 shows as 02:05:09 PM.
        holder.itemView.tvTime.text =
            DateFormat.format("yyyy-MM-dd hh:mm:ss a", Date(lastModified))


        // check item is favorite
        var isFavorite =
            Utils.isFileFavorite(file.absolutePath, holder.itemView.context)
        if (isFavorite) {
            holder.itemView.imgFavorite.setImageResource(R.drawable.ic_favorited_file)
        } else {
            holder.itemView.imgFavorite.setImageResource(R.drawable.ic_unfavorited_file)
        }
        // Each tap flips the isFavorite local captured for this binding, swaps the icon, adds or
        // removes the file in HomeActivity2.fileFavorites, then saves the new flag. These icons
        // differ from the ones set at bind time, so the next rebind replaces them.
        holder.itemView.imgFavorite.setOnClickListener {
            if (isFavorite) {
                isFavorite = false
                holder.itemView.imgFavorite.isSelected = false
                holder.itemView.imgFavorite.setImageResource(R.drawable.ic_favorite_unselect)
                HomeActivity2.fileFavorites.remove(file)
            } else {
                isFavorite = true
                holder.itemView.imgFavorite.isSelected = true
                holder.itemView.imgFavorite.setImageResource(R.drawable.ic_favorite)
                HomeActivity2.fileFavorites.add(file)
            }
            Utils.setFileFavorite(
                file.absolutePath,
                holder.itemView.context,
                isFavorite
            )
        }
        // A tap on the whole row sends the display name and absolute path, in selection mode as
        // well.
        holder.itemView.setOnClickListener { onItemListener.onItemClick(name, file.absolutePath) }
        holder.itemView.imgMore.setOnClickListener {
            // pos is the position captured when this row was last bound.
            onItemMoreListener?.onItemMore(name, file.absolutePath, position)
        }
        // The tap toggles membership and rebinds only this row, so the checkbox reads
        // mSelectedFile again. It then tells the select listener, if one was given.
        holder.itemView.cbSelected.setOnClickListener {
            if (!mSelectedFile.contains(file)) {
                mSelectedFile.add(file)
            } else {
                mSelectedFile.remove(file)
            }
            notifyItemChanged(position)
            onItemSelectListener?.onItemSelected()
        }
    }

    /**
     * The count comes straight from mFiles, so a caller that changes that list must notify the
     * adapter itself.
     */
    override fun getItemCount(): Int {
        return mFiles.size
    }

    /**
     * Views are reached through the synthetic accessors on itemView, so the holder keeps no
     * fields.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
