package com.brisavan.reader.viewer.viewers

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.brisavan.reader.viewer.activity.SplashActivity
import com.brisavan.reader.viewer.activity.viewer.ExelViewerActivity
import com.brisavan.reader.viewer.util.Utils
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Another app asks to view a file: SplashActivity opens the matching viewer as a new task's root. */
@RunWith(RobolectricTestRunner::class)
class OpenFromAnotherAppTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun viewIntentOpensTheMatchingViewer() {
        val file = folder.newFile("sales.xlsx")
        XSSFWorkbook().use { workbook ->
            workbook.createSheet("Q1").createRow(0).createCell(0).setCellValue("Total")
            file.outputStream().use { workbook.write(it) }
        }
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(
            Uri.fromFile(file),
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        )
        val splash = Robolectric.buildActivity(SplashActivity::class.java, view).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(ExelViewerActivity::class.java.name, next.component!!.className)
        assertEquals(file.path, next.getStringExtra("url"))
        assertTrue(next.getBooleanExtra("FROM_SAVE_FILE", false))
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            next.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        assertTrue(splash.isFinishing)
        assertEquals(listOf(file.path),
            Utils.getAllFileRecents(RuntimeEnvironment.getApplication()).map { it.path })
    }
}
