/*
 * Shows a list of files as rows with an icon picked by file suffix, the file name, the
 * last-modified time and a favorite toggle, plus an optional selection mode. The adapter holds two
 * lists: the files it shows and the files the user has selected. Turning isSelectedMode on or off
 * redraws every row, which shows or hides the checkbox and the favorite and more icons. A row tap
 * goes to onItemListener, a more tap goes to onItemMoreListener, and a checkbox tap first updates
 * mSelectedFile and then calls onItemSelectListener. Favorite state is read and written through
 * Utils by absolute path, and HomeActivity2.fileFavorites is updated on each toggle.
 */
package com.brisavan.reader.viewer.adapter

import android.graphics.Color
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.SplashActivity
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.util.Utils
import java.io.File
import java.util.Date

/**
 * mFiles is read on every bind and count by adapter position, so a caller that changes it must
 * also call a notify method.
 */
class ListFileAdapter(
    var mFiles: ArrayList<File>,
    var onItemListener: OnItemListener,
    var color: Int, var isListFile: Boolean = true,
    val onItemSelectListener: OnItemSelectListener? = null,
    val onItemMoreListener: OnItemMoreListener? = null,
) : RecyclerView.Adapter<ListFileAdapter.MyViewHolder>() {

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
     * The setter redraws every row because the visibility of three views depends on this flag; it
     * does not clear mSelectedFile, so selections remain after leaving and re-entering the mode.
     */
    var isSelectedMode = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * contains and remove use File.equals, which compares paths, so a new File with the same path
     * counts as already selected.
     */
    val mSelectedFile = arrayListOf<File>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_item_list_file, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val view = holder.itemView
        // Only a theme value of 1 changes the styling here; for any other value this method sets
        // no background or text colour.
        if (SplashActivity.theme == 1) {
            view.findViewById<ConstraintLayout>(R.id.my_main)
                .setBackgroundResource(R.drawable.bg_item_file_dark)
            view.findViewById<TextView>(R.id.tvName).setTextColor(Color.WHITE)
            view.findViewById<TextView>(R.id.tvTime).setTextColor(Color.WHITE)
        }
        val cbSelected = view.findViewById<CheckBox>(R.id.cbSelected)
        cbSelected.visibility = if (isSelectedMode) View.VISIBLE else View.GONE

        val imgFavorite = view.findViewById<ImageView>(R.id.imgFavorite)
        // INVISIBLE rather than GONE keeps the icons' space, so the row's layout does not shift
        // when the mode changes.
        imgFavorite.visibility = if (isSelectedMode) View.INVISIBLE else View.VISIBLE

        val imgMore = view.findViewById<ImageView>(R.id.imgMore)
        imgMore.visibility = if (isSelectedMode) View.INVISIBLE else View.VISIBLE

        val file = mFiles[position]
        val name = file.name
        // The tick is worked out again from mSelectedFile on each bind, so a recycled row does not
        // keep the previous file's check state.
        view.findViewById<CheckBox>(R.id.cbSelected).isChecked = mSelectedFile.contains(file)
        // The suffix checks ignore case and the first match wins, so "a.PDF" shows the PDF icon;
        // an unknown suffix clears the icon a recycled row may still show.
        when {
            name.endsWith(".pdf", true) -> {
                view.findViewById<ImageView>(R.id.imgType)
                    .setImageResource(R.drawable.ic_icon_menu_pdf)
            }

            name.endsWith(".doc", true) || name.endsWith(".docx", true) -> {
                view.findViewById<ImageView>(R.id.imgType)
                    .setImageResource(R.drawable.ic_icon_menu_word)
            }

            name.endsWith(".xlsx", true) || name.endsWith(".xls", true) -> {
                view.findViewById<ImageView>(R.id.imgType)
                    .setImageResource(R.drawable.ic_icon_menu_excel)
            }

            name.endsWith(".pptx", true) || name.endsWith(".ppt", true) -> {
                view.findViewById<ImageView>(R.id.imgType)
                    .setImageResource(R.drawable.ic_icon_menu_ppt)
            }

            name.endsWith(".png", true) || name.endsWith(".jpg", true) || name.endsWith(".jpeg", true) -> {
                view.findViewById<ImageView>(R.id.imgType)
                    .setImageResource(R.drawable.ic_icon_menu_screenshot)
            }

            name.endsWith(".txt", true) -> {
                view.findViewById<ImageView>(R.id.imgType)
                    .setImageResource(R.drawable.ic_icon_menu_txt)
            }

            else -> view.findViewById<ImageView>(R.id.imgType).setImageDrawable(null)
        }

        view.findViewById<TextView>(R.id.tvName).text = name



        // File.lastModified returns 0 for a missing file, which formats as the epoch in local
        // time.
        val lastModified = file.lastModified()

        // "hh" is a 12-hour clock paired with "a", so 14:05:09 shows as 02:05:09 PM.
        view.findViewById<TextView>(R.id.tvTime).text =
            DateFormat.format("yyyy-MM-dd hh:mm:ss a", Date(lastModified))

        // The listener below captures this value, so each tap flips the state seen at the last
        // bind.
        val isFavorite = Utils.isFileFavorite(file.absolutePath, view.context)
        if (isFavorite) {
            view.findViewById<ImageView>(R.id.imgFavorite)
                .setImageResource(R.drawable.ic_favorited_file)
        } else {
            view.findViewById<ImageView>(R.id.imgFavorite)
                .setImageResource(R.drawable.ic_unfavorited_file)
        }

        view.findViewById<ImageView>(R.id.imgFavorite).setOnClickListener {
            if (isFavorite) {
                HomeActivity2.fileFavorites.remove(file)
            } else {
                HomeActivity2.fileFavorites.add(file)
            }
            Utils.setFileFavorite(file.absolutePath, view.context, !isFavorite)
            // Rebinding redraws the icon and captures the new state for the next tap.
            notifyItemChanged(position)
        }
        view.setOnClickListener {
            onItemListener.onItemClick(name, file.absolutePath)
        }

        // Tapping more leaves the selection as it is; the listener gets the file's name, path and
        // position.
        view.findViewById<ImageView>(R.id.imgMore).setOnClickListener {
            // The position passed here is the one captured at bind time.
            onItemMoreListener?.onItemMore(name, file.absolutePath, position)
        }

        view.findViewById<CheckBox>(R.id.cbSelected).setOnClickListener {
            // A tap adds the file if it is absent and removes it if present.
            if (!mSelectedFile.contains(file)) {
                mSelectedFile.add(file)
            } else {
                mSelectedFile.remove(file)
            }
            notifyItemChanged(position)
            // The listener runs after the list is updated, so it sees the new selection.
            onItemSelectListener?.onItemSelected()
        }
    }

    /**
     * The count follows mFiles, not the selection.
     */
    override fun getItemCount() = mFiles.size

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }


}
