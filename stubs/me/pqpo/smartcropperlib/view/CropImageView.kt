// Stand-in for SmartCropper's CropImageView: an ImageView that shows the bitmap to crop, keeps
// four crop points (in the bitmap's pixels; the whole image when a bitmap is set), outlines them,
// and crops the bitmap to the rectangle that bounds the points. It reads none of the civ* attributes.
package me.pqpo.smartcropperlib.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.widget.ImageView
import kotlin.math.max
import kotlin.math.min

class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    /** The bitmap being cropped, or null before setImageToCrop. */
    var bitmap: Bitmap? = null
        private set

    private var points: Array<Point> = emptyArray()

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x1E, 0x88, 0xE5)
        style = Paint.Style.STROKE
        strokeWidth = 3f * resources.displayMetrics.density
    }

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    /** Corners of the crop, clockwise from top-left, in the bitmap's pixels. */
    var cropPoints: Array<Point>
        get() = Array(points.size) { Point(points[it]) }
        set(value) {
            require(value.size == 4) { "A crop needs four points" }
            points = Array(4) { Point(value[it]) }
            invalidate()
        }

    fun setImageToCrop(bitmap: Bitmap?) {
        this.bitmap = bitmap
        setImageBitmap(bitmap)
        // SmartCropper's setImageToCrop can also detect the page edges to place the points; this
        // stub always starts with the whole image.
        points = if (bitmap == null) {
            emptyArray()
        } else {
            arrayOf(Point(0, 0), Point(bitmap.width, 0), Point(bitmap.width, bitmap.height), Point(0, bitmap.height))
        }
        invalidate()
    }

    /** The part of the bitmap inside the rectangle that bounds [points], clipped to the bitmap. */
    fun crop(points: Array<Point>): Bitmap {
        // SmartCropper's crop warps the four-point shape to a rectangle by a perspective
        // transform; this stub only cuts out the axis-aligned rectangle that bounds the points, so
        // a tilted page keeps its tilt and background corners.
        val source = checkNotNull(bitmap) { "No image to crop" }
        require(points.isNotEmpty()) { "No crop points" }
        val left = max(0, points.minOf { it.x })
        val top = max(0, points.minOf { it.y })
        val right = min(source.width, points.maxOf { it.x })
        val bottom = min(source.height, points.maxOf { it.y })
        require(right > left && bottom > top) { "The crop points hold no part of the image" }
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top)
    }

    /**
     * This stub only draws the outline and handles no touch, while SmartCropper's view also draws
     * corner handles the user can drag.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmap == null || points.size != 4) return
        // Bitmap pixels to view pixels, as the ImageView draws the bitmap.
        val mapped = FloatArray(8)
        for (i in 0 until 4) {
            mapped[i * 2] = points[i].x.toFloat()
            mapped[i * 2 + 1] = points[i].y.toFloat()
        }
        imageMatrix.mapPoints(mapped)
        val outline = Path()
        outline.moveTo(mapped[0] + paddingLeft, mapped[1] + paddingTop)
        for (i in 1 until 4) outline.lineTo(mapped[i * 2] + paddingLeft, mapped[i * 2 + 1] + paddingTop)
        outline.close()
        canvas.drawPath(outline, linePaint)
    }
}
