/*
 * Displays a PDF as a scrolling column of pages. onCreate loads the document and each page's shown
 * ratio on an IO thread, then showPages sets a PageAdapter on the list. Each bind sizes its view
 * from mPageRatios, then shows a cached bitmap or renders one on IO through renderPage and stores
 * it in mPageCache. renderPage and onDestroy lock the activity, so a page never renders from a
 * closed document.
 */
package com.brisavan.reader.viewer.activity.viewer

import android.graphics.Bitmap
import android.os.Bundle
import android.util.LruCache
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.BaseActivity
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows every page of the PDF named by the "url" extra, one under another, each rendered with
 * pdfbox-android when it scrolls into view. pageNumberTextView shows the first visible page (the
 * last page once the list is at its end) and the page count.
 */
class PdfViewerActivity : BaseActivity() {

    /**
     * Set on Main once loaded and cleared by onDestroy; renderPage reads it under the same lock.
     */
    private var mDocument: PDDocument? = null
    private var mRenderer: PDFRenderer? = null

    /** Width / height of each page as it is shown (its rotation applied). */
    private var mPageRatios: List<Float> = emptyList()

    /** Rendered pages by index, at most an eighth of the heap. */
    private val mPageCache = object : LruCache<Int, Bitmap>((Runtime.getRuntime().maxMemory() / 8).toInt()) {
        // Counting bytes makes the limit a byte budget: a 256 MB heap gives 32 MB, room for about
        // five 6 MB pages before the least recently used one is evicted.
        override fun sizeOf(key: Int, value: Bitmap) = value.byteCount
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        val file = File(intent.getStringExtra("url") ?: "")
        findViewById<TextView>(R.id.txtTitle).text = file.name
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { onBackPressed() }

        CoroutineScope(Dispatchers.Main).launch {
            val document = withContext(Dispatchers.IO) {
                try {
                    // pdfbox-android needs its resource loader set up before a document is loaded.
                    PDFBoxResourceLoader.init(applicationContext)
                    val document = PDDocument.load(file)
                    // Filled before the adapter exists, since every bind indexes it by position.
                    mPageRatios = document.pages.map { page ->
                        val box = page.cropBox
                        val ratio = box.width / box.height.coerceAtLeast(1f)
                        // Example: a 612 × 792 box gives 0.773, and at 90 or 270 degrees it
                        // becomes 1.294. The clamps keep a side of zero from dividing by zero
                        // here.
                        if (page.rotation % 180 == 0) ratio else 1 / ratio.coerceAtLeast(0.01f)
                    }
                    document
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            // If the screen was destroyed during loading, onDestroy found no document, so it is
            // closed here instead.
            if (isDestroyed) {
                document?.close()
            } else if (document == null) {
                findViewById<TextView>(R.id.txtContent).apply {
                    visibility = View.VISIBLE
                    setText(R.string.txt_some_thing_wrong)
                }
            } else {
                mDocument = document
                mRenderer = PDFRenderer(document)
                showPages(document.numberOfPages)
            }
        }
    }

    private fun showPages(pageCount: Int) {
        val pageNumber = findViewById<TextView>(R.id.pageNumberTextView)
        // An empty document shows "0/0".
        pageNumber.text = "${if (pageCount > 0) 1 else 0}/$pageCount"
        findViewById<RecyclerView>(R.id.pdfView).apply {
            layoutManager = LinearLayoutManager(this@PdfViewerActivity)
            adapter = PageAdapter(pageCount)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val first = (recyclerView.layoutManager as LinearLayoutManager)
                        .findFirstVisibleItemPosition()
                    // At the bottom, the last page may sit below the first visible one, so it is
                    // shown instead: with 10 pages and pages 9 and 10 in view, the label reads
                    // 10/10, not 9/10.
                    val page = if (recyclerView.canScrollVertically(1)) first else pageCount - 1
                    // findFirstVisibleItemPosition gives -1 when nothing is laid out, which leaves
                    // the label as it is.
                    if (page >= 0) pageNumber.text = "${page + 1}/$pageCount"
                }
            })
        }
    }

    /** Renders one page to fit the given width, or null once the document is closed. */
    private fun renderPage(index: Int, width: Int): Bitmap? = synchronized(this) {
        val document = mDocument ?: return null
        try {
            // The scale makes the bitmap as wide as the list: 1080 px over a 612-point page gives
            // about 1.76.
            val scale = width / document.getPage(index).cropBox.width.coerceAtLeast(1f)
            mRenderer?.renderImage(index, scale)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The lock waits for a render in progress, so the document is never closed under it.
        synchronized(this) {
            mDocument?.close()
            mDocument = null
        }
    }

    private inner class PageAdapter(private val pageCount: Int) :
        RecyclerView.Adapter<PageAdapter.PageHolder>() {

        inner class PageHolder(val image: ImageView) : RecyclerView.ViewHolder(image) {
            /**
             * Kept so that a rebind of a recycled holder can cancel the render started for its
             * earlier page.
             */
            var job: Job? = null
        }

        override fun getItemCount() = pageCount

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
            val image = ImageView(parent.context)
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            image.setBackgroundColor(android.graphics.Color.WHITE)
            return PageHolder(image)
        }

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            val list = findViewById<RecyclerView>(R.id.pdfView)
            // Before the first layout the list reports a width of 0, so the screen width is used
            // instead.
            val width = (list.width - list.paddingLeft - list.paddingRight).takeIf { it > 0 }
                ?: resources.displayMetrics.widthPixels
            // The page keeps its own height before it is drawn, so scrolling does not jump.
            holder.image.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (width / mPageRatios[position]).toInt()
            ).apply { bottomMargin = (8 * resources.displayMetrics.density).toInt() }
            // A cancelled job does not resume after withContext, so a stale page never lands in
            // the reused view.
            holder.job?.cancel()
            val cached = mPageCache.get(position)
            if (cached != null) {
                holder.image.setImageBitmap(cached)
                return
            }
            // Clears the old page while the new one renders.
            holder.image.setImageDrawable(null)
            holder.job = CoroutineScope(Dispatchers.Main).launch {
                val bitmap = withContext(Dispatchers.IO) { renderPage(position, width) }
                if (bitmap != null) {
                    mPageCache.put(position, bitmap)
                    holder.image.setImageBitmap(bitmap)
                }
            }
        }
    }
}
