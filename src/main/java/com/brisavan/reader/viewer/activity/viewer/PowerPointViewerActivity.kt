/*
 * Extracts a presentation's text for the shared text screen. readText, run by the parent on an IO
 * thread, opens the file read-only and writes a numbered header for each slide. appendTexts then
 * walks the slide's shapes, recursing into groups.
 */
package com.brisavan.reader.viewer.activity.viewer

import org.apache.poi.sl.usermodel.ShapeContainer
import org.apache.poi.sl.usermodel.SlideShowFactory
import org.apache.poi.sl.usermodel.TableShape
import org.apache.poi.sl.usermodel.TextShape

import java.io.File

/** Shows a presentation (.ppt or .pptx): each slide's number, then its texts in order. */
class PowerPointViewerActivity : OfficeViewerActivity() {

    override fun readText(file: File): String =
        SlideShowFactory.create(file, null, true).use { slideShow ->
            val text = StringBuilder()
            // Slides are numbered from 1, so the first header is "— 1 —".
            slideShow.slides.forEachIndexed { index, slide ->
                text.append("— ").append(index + 1).append(" —\n")
                appendTexts(slide, text)
                text.append('\n')
            }
            text.toString().trimEnd()
        }

    /**
     * Appends the texts of a slide's shapes in order, those inside groups and table cells too.
     */
    private fun appendTexts(shapes: Iterable<*>, text: StringBuilder) {
        for (shape in shapes) {
            if (shape is TableShape<*, *>) {
                for (row in 0 until shape.numberOfRows) {
                    // A row becomes one line with its cells separated by tabs; a missing cell
                    // gives an empty field, so the columns stay in place.
                    val cells = (0 until shape.numberOfColumns).map { shape.getCell(row, it)?.text ?: "" }
                    text.append(cells.joinToString("\t")).append('\n')
                }
            } else if (shape is TextShape<*, *>) {
                val shapeText = shape.text
                // Blank texts add nothing; all others are trimmed.
                if (!shapeText.isNullOrBlank()) text.append(shapeText.trim()).append('\n')
            } else if (shape is ShapeContainer<*, *>) {
                appendTexts(shape, text)
            }
        }
    }
}
