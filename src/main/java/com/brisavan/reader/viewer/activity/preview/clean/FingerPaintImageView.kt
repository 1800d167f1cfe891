/*
 * Works as a touch-drawn eraser over an ImageView. Each stroke shows while it is drawn; on lift it
 * becomes a rectangle painted in the colour most of its pixels share, hiding what was under it.
 * Rects and colours live in two parallel lists: onDraw paints them over the image, undo and clear
 * edit both lists, and cleanedBitmap maps the same rects onto a copy of the bitmap. Listeners hear
 * onRemove and onFinish around each lift.
 */
package com.brisavan.reader.viewer.activity.preview.clean

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import androidx.core.graphics.ColorUtils
import kotlin.math.max
import kotlin.math.min

/**
 * Draws a touch path over the image. On lift, it records the stroke's bounding box and sets the
 * paint color from the pixels under it, keeping the brush's translucency.
 */
class FingerPaintImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    private val paint: Paint = Paint().apply {
        // Starts as translucent blue with alpha 150. After each stroke it takes the sampled colour
        // but keeps this alpha.
        color = Color.argb(150, 0, 0, 255)
        isAntiAlias = true
        style = Paint.Style.STROKE
    }

    private val brushPath: Path = Path()
    /**
     * Rects in view coordinates, oldest first. brushedColors must always have the same length.
     */
    private val brushedRects: MutableList<Rect> = mutableListOf()
    // The colour each kept rect is painted over with, index for index.
    private val brushedColors: MutableList<Int> = mutableListOf()
    private val cleanPaint: Paint = Paint().apply { style = Paint.Style.FILL }
    private val listeners: MutableList<Listener> = mutableListOf()

    /** Told when a finished stroke starts being cleaned (onRemove) and when it is done (onFinish). */
    interface Listener {
        fun onRemove()
        fun onFinish()
    }

    init {
        paint.strokeWidth = 10f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Each cleaned area is painted over, opaque, in the colour that dominated it.
        for (i in brushedColors.indices) {
            // OR with Color.BLACK (0xFF000000) forces full alpha and keeps the RGB, so a sampled
            // 0x00336699 is drawn as 0xFF336699.
            cleanPaint.color = brushedColors[i] or Color.BLACK
            canvas.drawRect(brushedRects[i], cleanPaint)
        }
        // 绘制画笔路径
        canvas.drawPath(brushPath, paint)
    }

    /**
     * Returning true claims the gesture, so MOVE and UP events keep arriving after DOWN.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Starts the stroke's contour. The path only ever holds the current stroke,
                // because UP resets it.
                brushPath.moveTo(x, y)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                brushPath.lineTo(x, y)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                listeners.forEach { it.onRemove() }
                // Bounds must be read before the reset below, which empties the path.
                val rect = getBoundingRect(brushPath)
                brushPath.reset()
                brushedRects.add(rect)
                val color = getDominantColor(rect)
                brushedColors.add(color)
                // The next stroke is drawn in this area's colour, with the brush's alpha (150
                // unless changed).
                paint.color = ColorUtils.setAlphaComponent(color, paint.alpha)
                invalidate()
                listeners.forEach { it.onFinish() }
            }
        }

        return true
    }

    /**
     * Clamps to the view. Path bounds of -5.7..1200 in a 1080-wide view give left 0 and right
     * 1080, since toInt truncates toward zero.
     */
    private fun getBoundingRect(path: Path): Rect {
        val bounds = RectF()
        path.computeBounds(bounds, true)
        // The negative inset grows the box by half the stroke width on each side. With width 10,
        // bounds of 100..200 become 95..205, which covers the stroke's full thickness.
        bounds.inset(-paint.strokeWidth / 2, -paint.strokeWidth / 2)
        return Rect(
            max(0, bounds.left.toInt()),
            max(0, bounds.top.toInt()),
            min(width, bounds.right.toInt()),
            min(height, bounds.bottom.toInt())
        )
    }

    private fun getDominantColor(rect: Rect): Int {
        // The copy is taken while the cache is enabled, before it is turned off again.
        this.isDrawingCacheEnabled = true
        // The capture is the view as drawn, so it already includes the areas painted over earlier.
        val bitmap = Bitmap.createBitmap(this.drawingCache)
        this.isDrawingCacheEnabled = false

        val width = rect.width()
        val height = rect.height()
        val pixels = IntArray(width * height)

        // Reads only the stroke's box, row by row, with a stride equal to the box width.
        bitmap.getPixels(pixels, 0, width, rect.left, rect.top, width, height)

        // Calculate dominant color
        val colorCount = mutableMapOf<Int, Int>()
        for (pixel in pixels) {
            // Colors that differ only in alpha share a key. For example, 0x80FF0000 and 0xFFFF0000
            // both count as 0xFF0000.
            val color = pixel and 0xFFFFFF // Ignore alpha component
            colorCount[color] = colorCount.getOrDefault(color, 0) + 1
        }

        // Find the most common color
        return colorCount.maxByOrNull { it.value }?.key ?: Color.TRANSPARENT
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun setStrokeWidth(width: Int) {
        // Also widens the margin getBoundingRect adds around later strokes.
        paint.strokeWidth = width.toFloat()
    }

    /** Takes back the last cleaned area. */
    fun undo() {
        if (brushedColors.isEmpty()) return
        // Both lists shrink together, so each rect stays paired with its colour.
        brushedRects.removeAt(brushedRects.size - 1)
        brushedColors.removeAt(brushedColors.size - 1)
        invalidate()
    }

    /**
     * A copy of the image with each cleaned area painted over, mapped from view to image
     * coordinates through the inverse of the image matrix.
     */
    fun cleanedBitmap(): Bitmap {
        // The drawable must be a BitmapDrawable. Drawing goes onto a mutable copy, so the shown
        // bitmap is left as it was.
        val bitmap = (drawable as BitmapDrawable).bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bitmap)
        // With the image shown at half size and no offset, a view rect of 100..200 maps to
        // 200..400 in bitmap pixels.
        val toImage = Matrix().apply { imageMatrix.invert(this) }
        for (i in brushedColors.indices) {
            val rect = RectF(brushedRects[i])
            toImage.mapRect(rect)
            cleanPaint.color = brushedColors[i] or Color.BLACK
            canvas.drawRect(rect, cleanPaint)
        }
        return bitmap
    }

    /** Takes back every cleaned area. */
    fun clear() {
        brushedRects.clear()
        brushedColors.clear()
        invalidate()
    }
}
