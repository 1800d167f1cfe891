// Stand-in for ML Kit's on-device TextRecognizer: no characters are read. process() finds where
// the writing is, from the bitmap itself: the page colour is taken from the image's border, every
// pixel (on a coarse grid) that differs strongly from it counts as ink, and ink that lies close
// together forms one block, reported with its bounding box.
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class TextRecognizer internal constructor() : Closeable {

    fun process(image: InputImage): Task<Text> =
        try {
            val bitmap = image.bitmap
            // Any strong colour change from the border colour counts, so pictures or shadows form
            // blocks too, while ML Kit reports only recognised text.
            val blocks = findInkRegions(bitmap).map {
                Text.TextBlock(upright(it, bitmap.width, bitmap.height, image.rotationDegrees))
            }
            Task.forResult(Text(blocks))
        } catch (e: Exception) {
            Task.forException(e)
        }

    /** This stand-in holds no model, so there is nothing to release. */
    override fun close() {}

    /** Boxes in the bitmap's pixels of the groups of ink, top to bottom. */
    private fun findInkRegions(bitmap: Bitmap): List<Rect> {
        val width = bitmap.width
        val height = bitmap.height
        val step = max(1, max(width, height) / GRID_CELLS)
        val gridW = (width + step - 1) / step
        val gridH = (height + step - 1) / step

        // One sampled pixel per grid cell.
        val samples = IntArray(gridW * gridH)
        val row = IntArray(width)
        for (gy in 0 until gridH) {
            val y = min(gy * step + step / 2, height - 1)
            bitmap.getPixels(row, 0, width, 0, y, width, 1)
            for (gx in 0 until gridW) {
                samples[gy * gridW + gx] = row[min(gx * step + step / 2, width - 1)]
            }
        }

        val background = borderColour(samples, gridW, gridH)
        val ink = BooleanArray(samples.size) { isInk(samples[it], background) }

        // Ink cells within the gap of each other join one region (flood fill).
        val label = IntArray(samples.size)
        val queue = IntArray(samples.size)
        val regions = ArrayList<Rect>()
        var next = 0
        for (start in ink.indices) {
            if (!ink[start] || label[start] != 0) continue
            next++
            var head = 0
            var tail = 0
            queue[tail++] = start
            label[start] = next
            var left = gridW
            var top = gridH
            var right = -1
            var bottom = -1
            var cells = 0
            while (head < tail) {
                val cell = queue[head++]
                val cx = cell % gridW
                val cy = cell / gridW
                cells++
                left = min(left, cx)
                right = max(right, cx)
                top = min(top, cy)
                bottom = max(bottom, cy)
                for (ny in max(0, cy - GAP_Y)..min(gridH - 1, cy + GAP_Y)) {
                    for (nx in max(0, cx - GAP_X)..min(gridW - 1, cx + GAP_X)) {
                        val n = ny * gridW + nx
                        if (ink[n] && label[n] == 0) {
                            label[n] = next
                            queue[tail++] = n
                        }
                    }
                }
            }
            if (cells >= MIN_CELLS) {
                regions.add(
                    Rect(
                        left * step,
                        top * step,
                        min(width, (right + 1) * step),
                        min(height, (bottom + 1) * step)
                    )
                )
            }
        }
        return regions.sortedWith(compareBy<Rect>({ it.top }, { it.left }))
    }

    /** The page colour: the per-channel median of the cells along the border. */
    private fun borderColour(samples: IntArray, gridW: Int, gridH: Int): Int {
        val border = ArrayList<Int>()
        for (gx in 0 until gridW) {
            border.add(samples[gx])
            border.add(samples[(gridH - 1) * gridW + gx])
        }
        for (gy in 0 until gridH) {
            border.add(samples[gy * gridW])
            border.add(samples[gy * gridW + gridW - 1])
        }
        fun median(channel: (Int) -> Int) = border.map(channel).sorted()[border.size / 2]
        return Color.rgb(median(Color::red), median(Color::green), median(Color::blue))
    }

    private fun isInk(pixel: Int, background: Int): Boolean {
        if (Color.alpha(pixel) < 128) return false
        val diff = max(
            abs(Color.red(pixel) - Color.red(background)),
            max(
                abs(Color.green(pixel) - Color.green(background)),
                abs(Color.blue(pixel) - Color.blue(background))
            )
        )
        return diff > INK_DIFFERENCE
    }

    /** [box] in the upright image, the bitmap turned clockwise by [rotation] degrees. */
    private fun upright(box: Rect, width: Int, height: Int, rotation: Int): Rect =
        when ((rotation % 360 + 360) % 360) {
            90 -> Rect(height - box.bottom, box.left, height - box.top, box.right)
            180 -> Rect(width - box.right, height - box.bottom, width - box.left, height - box.top)
            270 -> Rect(box.top, width - box.right, box.bottom, width - box.left)
            else -> box
        }

    private companion object {
        /** Cells along the longer side of the image. */
        const val GRID_CELLS = 300

        /** Colour difference (0-255, largest channel) from the page that counts as ink. */
        const val INK_DIFFERENCE = 60

        /** Ink cells this close (in cells) belong to one block. */
        const val GAP_X = 4
        const val GAP_Y = 2

        /** Smaller specks are noise. */
        const val MIN_CELLS = 3
    }
}
