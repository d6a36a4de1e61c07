/*
 * A preference category that uses its own layout, with a settable title, message and colors. Each
 * setter stores its value and also applies it to the bound view if there is one. onBindViewHolder
 * looks up the views again and reapplies the stored values, so values set before the first bind
 * still appear. Dividers above and below are turned off.
 */
package com.quadalix.seltania.v2.components.preferences

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import com.quadalix.seltania.R

class TrialPreferenceCategory @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : PreferenceCategory(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * These point to the views from the most recent bind and stay null until the first bind.
     */
    private var titleView: TextView? = null
    private var messageView: TextView? = null

    private var rootLayout: LinearLayout?= null

    private var titleText: String?= null
    private var messageText: String?= null

    /**
     * Zero means unset: onBindViewHolder reapplies only colors that are not zero.
     */
    private var titleColor: Int = 0
    private var messageColor: Int = 0
    private var backgroundColor: Int = 0

    init {
        layoutResource = R.layout.prefernce_category_trial
    }

    fun setMessageText(messageText: String?) {
        this.messageText = messageText
        messageView?.text = messageText
    }

    fun setBackgroundColor(backgroundColor: Int) {
        this.backgroundColor = backgroundColor
        rootLayout?.setBackgroundColor(backgroundColor)
    }

    fun setTitleColor(titleColor: Int) {
        this.titleColor = titleColor
        titleView?.setTextColor(titleColor)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.setDividerAllowedAbove(false)
        holder.setDividerAllowedBelow(false)

        // The views are looked up again on each bind, so the fields always point at the current
        // holder's views.
        rootLayout = holder.findViewById(R.id.prefRoot) as LinearLayout?
        titleView = holder.findViewById(R.id.title) as TextView?
        messageView = holder.findViewById(R.id.trialMessage) as TextView?

        titleView?.text = titleText
        messageView?.text = messageText

        if (backgroundColor != 0)
            rootLayout?.setBackgroundColor(backgroundColor)

        if (titleColor != 0)
            titleView?.setTextColor(titleColor)

        if (messageColor != 0)
            messageView?.setTextColor(messageColor)

    }

    fun setMessageTextRes(@StringRes resId: Int) {
        messageText = context.getString(resId)
        messageView?.text = messageText
    }

    fun setMessageColor(messageColor: Int) {
        this.messageColor = messageColor
        messageView?.setTextColor(messageColor)
    }

    override fun setTitle(titleChars: CharSequence?) {
        // The cast accepts only a String or null; other CharSequence types, such as spanned text,
        // fail it.
        titleText = titleChars as String?
        titleView?.text = titleText
    }

    override fun setTitle(titleResId: Int) {
        // The string is resolved right away and kept as plain text.
        titleText = context.getString(titleResId)
        titleView?.text = titleText
    }

}
