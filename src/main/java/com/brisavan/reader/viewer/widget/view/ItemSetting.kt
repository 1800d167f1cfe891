/*
 * Defines a card-style settings row that inflates its own layout and fills in a title and an
 * optional icon from XML attributes. The two shorter constructors delegate to the three-argument
 * one, which first inflates and binds the row, then recolors it for the theme. That order matters
 * because the recoloring looks up views that exist only after inflation.
 */
package com.brisavan.reader.viewer.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.SplashActivity

class ItemSetting : CardView {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
        initThemeView()
    }

    private fun initThemeView() {
        // When the splash screen's theme value is 1, the title text and forward arrow are tinted
        // white; any other value keeps the layout's colors.
        if (SplashActivity.theme == 1){
            findViewById<TextView>(R.id.tvTitle).setTextColor(ContextCompat.getColor(context, R.color.white))
            findViewById<ImageView>(R.id.ivForward).setColorFilter(ContextCompat.getColor(context, R.color.white))
        }
    }

    private fun init(attrs: AttributeSet?) {
        View.inflate(context, R.layout.layout_item_setting, this)

        context.obtainStyledAttributes(attrs, R.styleable.ItemSetting)
            .apply {
                try {
                    val title = getString(R.styleable.ItemSetting_txtTitle)
                    val resId = getResourceId(R.styleable.ItemSetting_icon, 0)

                    // A missing icon attribute yields 0, which leaves the layout's default image
                    // in place.
                    if (resId != 0) {
                        val drawable = AppCompatResources.getDrawable(context, resId)
                        findViewById<ImageView>(R.id.ivIcon).setImageDrawable(drawable)
                    }

                    findViewById<TextView>(R.id.tvTitle).text = title
                } finally {
                    recycle()
                }
            }
    }
}
