/*
 * Title bar that inflates its own layout holding a title and a weather text. It recolors both
 * texts and the title's start drawable from an offset between two resource colors.
 */
package cn.welverex.lzm.scaffold.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.myColor
import cn.welverex.lzm.scaffold.R

class IndexTitleView(context: Context, attr: AttributeSet? = null) : ConstraintLayout(context, attr) {

    private val color1 = ContextCompat.getColor(context, R.color.c11)
    private val color2 = ContextCompat.getColor(context, R.color.c1)

    init {
        // -1 is match_parent and -2 is wrap_content, so the bar fills the parent's width. The
        // padding adds 55dp above the content and 10dp below it.
        layoutParams = LayoutParams(-1, -2)
        setPadding(0, context.dp2px(55), 0, context.dp2px(10))
        LayoutInflater.from(context).inflate(R.layout.layout_index_title_bar, this, true)
    }

    fun setWeather(weather: String) {
        val tvWeather = findViewById<TextView>(R.id.tvWeather)
        tvWeather.text = weather

    }

    fun setTitle(title: String) {
        val tvTitle = findViewById<AppCompatTextView>(R.id.tvTitle)
        tvTitle.text = title
    }

    fun changeColor(offset: Float) {
        // An offset of exactly 0 or 1 returns color1 or color2 directly. Any other value, for
        // example 0.5, goes to myColor with both colors.
        val color = when (offset) {
            0f -> color1
            1f -> color2
            else -> offset.myColor(color1, color2)
        }
        findViewById<AppCompatTextView>(R.id.tvTitle).setTextColor(color)
        findViewById<TextView>(R.id.tvWeather).setTextColor(color)
        // Index 0 of the relative drawables is the start drawable. mutate() gives it its own
        // state, so the tint does not change other views that share it.
        findViewById<AppCompatTextView>(R.id.tvTitle).compoundDrawablesRelative.apply {
            if (isNotEmpty())
                DrawableCompat.setTint(this[0].mutate(), color)
        }
    }
}
