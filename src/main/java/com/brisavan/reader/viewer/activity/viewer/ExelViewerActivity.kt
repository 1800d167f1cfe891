/*
 * Renders a spreadsheet as aligned plain text. onCreate makes the text view monospace and
 * unwrapped, after the parent has built the layout. readText, which the parent runs on an IO
 * thread, formats each cell, pads every column to its widest value and ends each sheet with a
 * blank line.
 */
package com.brisavan.reader.viewer.activity.viewer

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView

import com.brisavan.reader.viewer.R

import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.ss.usermodel.WorkbookFactory

import java.io.File

/**
 * Shows a workbook (.xls or .xlsx): each sheet's name, then its rows, one line each, with the
 * cells' displayed values in a monospace typeface, each padded to its column's widest cell.
 */
class ExelViewerActivity : OfficeViewerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.txtContent).apply {
            typeface = Typeface.MONOSPACE
            // A row stays on one line, so that its columns line up with the other rows'.
            setHorizontallyScrolling(true)
        }
    }

    override fun readText(file: File): String =
        WorkbookFactory.create(file, null, true).use { workbook ->
            val formatter = DataFormatter()
            // A formula cell shows the value last calculated, as a spreadsheet shows it.
            formatter.setUseCachedValuesForFormulaCells(true)
            val text = StringBuilder()
            for (sheet in workbook) {
                text.append(sheet.sheetName).append('\n')
                // lastCellNum is one past the last cell and is negative for a row with no cells,
                // hence the clamp to 0; a gap in a row becomes "" so the later cells keep their
                // column.
                val rows = sheet.map { row ->
                    (0 until maxOf(row.lastCellNum.toInt(), 0)).map { column ->
                        row.getCell(column)?.let { formatter.formatCellValue(it) } ?: ""
                    }
                }
                // Example: rows ["a", "bbb"] and ["cc"] give widths [2, 3] and the lines "a   bbb"
                // and "cc"; a sheet with no rows gives an empty array.
                val widths = IntArray(rows.maxOfOrNull { it.size } ?: 0) { column ->
                    rows.maxOf { it.getOrNull(column)?.length ?: 0 }
                }
                for (cells in rows) {
                    text.append(cells.mapIndexed { column, cell -> cell.padEnd(widths[column]) }
                        .joinToString("  ").trimEnd()).append('\n')
                }
                text.append('\n')
            }
            text.toString().trimEnd()
        }
}
