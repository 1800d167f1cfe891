package com.brisavan.reader.viewer.activity.viewer

import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.ss.usermodel.WorkbookFactory

import java.io.File

/**
 * Shows a workbook (.xls or .xlsx): each sheet's name, then its rows, one line each, with the
 * cells' displayed values separated by tabs.
 */
class ExelViewerActivity : OfficeViewerActivity() {

    override fun readText(file: File): String =
        WorkbookFactory.create(file, null, true).use { workbook ->
            val formatter = DataFormatter()
            // A formula cell shows the value last calculated, as a spreadsheet shows it.
            formatter.setUseCachedValuesForFormulaCells(true)
            val text = StringBuilder()
            for (sheet in workbook) {
                text.append(sheet.sheetName).append('\n')
                for (row in sheet) {
                    val cells = (0 until maxOf(row.lastCellNum.toInt(), 0)).map { column ->
                        row.getCell(column)?.let { formatter.formatCellValue(it) } ?: ""
                    }
                    text.append(cells.joinToString("\t")).append('\n')
                }
                text.append('\n')
            }
            text.toString().trimEnd()
        }
}
