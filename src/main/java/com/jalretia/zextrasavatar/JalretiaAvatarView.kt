/*
 * Each setup call picks the circle colour from the id, derives the initials, clears any earlier
 * picture and starts a Glide load when a URL is given. When authToken is present it is sent as a
 * Cookie header. onDraw paints the circle and initials only while no drawable is set.
 */
package com.jalretia.zextrasavatar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.jalretia.drive.Utils.Utils

/**
 * A round avatar: the label's initials on a colour picked from the id, covered by the picture
 * at imageUrl once it loads.
 */
class JalretiaAvatarView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }
    private var initials = ""

    fun setup(id: String?, label: String?, imageUrl: String? = null, authToken: String? = null) {
        circlePaint.color = Utils.calculateColor(id ?: "")
        // Example: "  ada   king lovelace " splits on whitespace into ada, king and lovelace,
        // keeps the first two and gives "AK". A null or blank label gives an empty string.
        initials = (label ?: "").trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2)
            .joinToString("") { it.take(1) }.uppercase()
        contentDescription = label
        // Clearing the old drawable lets the initials show until the new picture arrives, and stay
        // if it never does.
        setImageDrawable(null)
        if (imageUrl != null) {
            val headers = LazyHeaders.Builder().apply { authToken?.let { addHeader("Cookie", it) } }.build()
            Glide.with(this).load(GlideUrl(imageUrl, headers)).circleCrop().into(this)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (drawable == null) {
            val radius = minOf(width, height) / 2f
            canvas.drawCircle(width / 2f, height / 2f, radius, circlePaint)
            textPaint.textSize = radius * 0.8f
            canvas.drawText(initials, width / 2f, height / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        }
        super.onDraw(canvas)
    }
}
