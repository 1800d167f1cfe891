/*
 * Shows the fixed language list with one row ticked; mPosSelected is the only selection state.
 * Tapping a row only moves the tick. Apply saves and applies the choice through LocaleHelper, then
 * starts Home in a new task and closes this screen.
 */
package com.brisavan.reader.viewer.activity.language

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.BaseActivity
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.util.LocaleHelper
import com.brisavan.reader.viewer.util.Utils

import java.util.Locale

/**
 * Lets the user pick the app's language. Apply saves the choice, applies it through LocaleHelper
 * and opens Home afresh, so every screen shows in the new language.
 */
class LanguageActivity : BaseActivity() {

    /**
     * code is the language tag passed to LocaleHelper; idName and idFlag are the row's string and
     * drawable resources.
     */
    class ItemLanguage(val code: String, val idName: Int, val idFlag: Int)

    private val mLanguages = arrayListOf(
        ItemLanguage("en", R.string.english, R.drawable.ic_flag_english),
        ItemLanguage("fr", R.string.french, R.drawable.ic_flag_france),
        ItemLanguage("de", R.string.germany, R.drawable.ic_flag_germany),
        ItemLanguage("hi", R.string.india, R.drawable.ic_flag_india),
        ItemLanguage("in", R.string.indonesia, R.drawable.ic_flag_indonesia),
        ItemLanguage("iw", R.string.israel, R.drawable.ic_flag_israel),
        ItemLanguage("it", R.string.italy, R.drawable.ic_flag_italy),
        ItemLanguage("ja", R.string.japan, R.drawable.ic_flag_japan),
        ItemLanguage("ko", R.string.korea, R.drawable.ic_flag_korea),
        ItemLanguage("nl", R.string.nederland, R.drawable.ic_flag_nederland),
        ItemLanguage("pt", R.string.portugal, R.drawable.ic_flag_portugal),
        ItemLanguage("ru", R.string.rusia, R.drawable.ic_flag_rusia),
        ItemLanguage("es", R.string.spain, R.drawable.ic_flag_spain),
        ItemLanguage("ar", R.string.uae, R.drawable.ic_flag_uae),
        ItemLanguage("vi", R.string.vietnamese, R.drawable.ic_flag_vietnam)
    )

    /**
     * Index into mLanguages of the ticked row. It is always in range, since initView turns a
     * missing match into 0.
     */
    private var mPosSelected = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        initView()
        handleEvents()
    }

    private fun initView() {
        // The saved language is ticked; before any choice, the system one if it is listed.
        val current = Locale(LocaleHelper.getLanguage(this)).language
        // Both sides go through Locale, so the saved language and each entry's code are compared
        // in the same form. A language that is not in the list gives -1, which becomes 0, so
        // English is ticked.
        mPosSelected = mLanguages.indexOfFirst { Locale(it.code).language == current }
            .coerceAtLeast(0)
        val rvLanguage = findViewById<RecyclerView>(R.id.rvLanguage)
        rvLanguage.layoutManager = LinearLayoutManager(this)
        rvLanguage.adapter = LanguageAdapter()
    }

    private fun handleEvents() {
        findViewById<View>(R.id.btnApplyLanguage).setOnClickListener {
            val language = mLanguages[mPosSelected]
            // Choosing French, for example, logs event_click_apply_language_fr.
            Utils.setTrackEvent(this, "event_click_apply_language_${language.code}")
            LocaleHelper.setLocale(this, language.code)
            // Home is started as the root of a fresh task, whether this screen came from the
            // splash or from Home's settings, so it is drawn in the new language.
            startActivity(
                Intent(this, HomeActivity2::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            finish()
        }
    }

    inner class LanguageAdapter : RecyclerView.Adapter<LanguageAdapter.MyViewHolder>() {

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder =
            MyViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_language, parent, false)
            )

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val item = mLanguages[position]
            holder.itemView.findViewById<ImageView>(R.id.imgIconFlag).setImageResource(item.idFlag)
            holder.itemView.findViewById<TextView>(R.id.txtNameCountry).setText(item.idName)
            holder.itemView.findViewById<ImageView>(R.id.btnTickLanguage).visibility =
                if (position == mPosSelected) View.VISIBLE else View.INVISIBLE
            holder.itemView.isSelected = position == mPosSelected
            holder.itemView.setOnClickListener {
                // The holder's position is read at click time rather than captured when the row
                // was bound.
                mPosSelected = holder.bindingAdapterPosition
                // Every row is rebound, so the old tick disappears and the new one shows.
                notifyDataSetChanged()
            }
        }

        override fun getItemCount() = mLanguages.size
    }
}
