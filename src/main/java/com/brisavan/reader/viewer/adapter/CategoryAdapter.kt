/*
 * Shows category titles in a RecyclerView and highlights one selected row with an accent colour
 * and an underline. The selected index is kept in mPosSelected, whose setter redraws every row. A
 * tap stores the row's index there and then reports it to the optional listener.
 */
package com.brisavan.reader.viewer.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.model.ItemCategory
import kotlinx.android.synthetic.main.item_category.view.*

class CategoryAdapter(
    var context: Context,
    val itemCategories: ArrayList<ItemCategory>,
    var onItemCategoryListener: OnItemCategoryListener? = null
) :
    RecyclerView.Adapter<CategoryAdapter.MyViewHolder>() {


    interface OnItemCategoryListener {
        fun onItemCategory(position: Int)
    }

    // There is no range check: a value outside 0 until itemCount leaves every row unhighlighted.
    var mPosSelected = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater =
            LayoutInflater.from(parent.context)
        val row = inflater.inflate(R.layout.item_category, parent, false)
        return MyViewHolder(row)
    }

    // Both branches set the colour and the visibility, because a recycled view still carries the
    // state of the row it showed before.
    override fun onBindViewHolder(holder: MyViewHolder, @SuppressLint("RecyclerView") position: Int) {

        val itemCategory = itemCategories[position]
        holder.itemView.tvCategory.text = itemCategory.title
        if (mPosSelected == position) {
            holder.itemView.tvCategory.setTextColor(ContextCompat.getColor(context, R.color.color_all))
            holder.itemView.lineCategory.visibility = View.VISIBLE
        } else {
            holder.itemView.tvCategory.setTextColor(ContextCompat.getColor(context, R.color.color_text))
            holder.itemView.lineCategory.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            // The index is stored first, so mPosSelected already holds the new value when the
            // listener runs.
            this.mPosSelected = position
            onItemCategoryListener?.onItemCategory(position)
        }

    }

    override fun getItemCount(): Int {
        return itemCategories.size
    }

}
