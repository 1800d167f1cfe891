/*
 * Maps a Uri to a readable file path. getPath returns file Uris as they are and tries
 * getContentPath for content Uris. getContentPath decodes the document ids of the system providers
 * or asks for the _data column. When that fails, getPath falls back to copyToCache, which copies
 * the content into the app's cache. Every failure ends in null rather than an exception.
 */
package com.brisavan.reader.viewer.util

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

/**
 * Turns a file or content Uri into a file system path.
 */
object PathUtil {

    /**
     * The path a Uri stands for, or null when it cannot be told. A content Uri that names no file
     * (e.g. another app's FileProvider link) is copied into the cache, and the copy's path returned.
     */
    fun getPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        // Schemes other than file and content, such as http, give null.
        if (!"content".equals(uri.scheme, ignoreCase = true)) {
            return null
        }
        // The real path is tried first; the copy is made only when no path can be found, and it
        // costs a full read of the content.
        return getContentPath(context, uri) ?: copyToCache(context, uri)
    }

    private fun getContentPath(context: Context, uri: Uri): String? {
        // The document ids of the system's storage, downloads and media providers name the file.
        val docId = if (uri.authority in DOCUMENT_AUTHORITIES) {
            try {
                DocumentsContract.getDocumentId(uri)
            } catch (e: IllegalArgumentException) {
                null
            }
        } else null
        if (docId != null) {
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    // Example: "primary:Download/a.pdf" gives the external storage directory plus
                    // "/Download/a.pdf"; "primary" alone gives the directory itself.
                    val split = docId.split(":")
                    if ("primary".equals(split[0], ignoreCase = true)) {
                        return Environment.getExternalStorageDirectory().toString() +
                                if (split.size > 1) "/" + split[1] else ""
                    }
                    // Other volumes give null here, so getPath copies the content instead.
                    return null
                }
                "com.android.providers.downloads.documents" -> {
                    if (docId.startsWith("raw:")) {
                        return docId.removePrefix("raw:")
                    }
                    // Ids look like "msf:12" or "12". substringAfter returns the whole id when
                    // there is no colon, so both give 12, and a non-number gives null.
                    val id = docId.substringAfter(":").toLongOrNull() ?: return null
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id
                    )
                    return getDataColumn(context, contentUri, null, null)
                }
                "com.android.providers.media.documents" -> {
                    val split = docId.split(":")
                    // Example: "image:42" queries the images table with _id = 42; an unknown type
                    // uses the generic files table.
                    val contentUri = when (split[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> MediaStore.Files.getContentUri("external")
                    }
                    if (split.size < 2) return null
                    return getDataColumn(context, contentUri, "_id=?", arrayOf(split[1]))
                }
            }
        }
        // Any other authority, or a document id that did not parse, is asked for _data directly.
        return getDataColumn(context, uri, null, null)
    }

    /**
     * Copies the content into the cache under the name its provider gives (DISPLAY_NAME); null
     * when it can't be read.
     */
    private fun copyToCache(context: Context, uri: Uri): String? {
        try {
            val name = context.contentResolver
                .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    // getColumnIndex gives -1 when the provider lacks the column, which counts as
                    // no name.
                    if (cursor.moveToFirst() && index >= 0) cursor.getString(index) else null
                } ?: return null
            // The copy takes the provider's name, so a later copy of a file with the same name
            // overwrites it.
            val file = File(context.cacheDir, name)
            // A null stream fails the !!, and like any read or write error it is caught and yields
            // null.
            context.contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            return file.path
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private val DOCUMENT_AUTHORITIES = setOf(
        "com.android.externalstorage.documents",
        "com.android.providers.downloads.documents",
        "com.android.providers.media.documents"
    )

    private fun getDataColumn(
        context: Context,
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        val column = MediaStore.MediaColumns.DATA
        try {
            context.contentResolver.query(uri, arrayOf(column), selection, selectionArgs, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val index = cursor.getColumnIndex(column)
                        // Returning inside use still closes the cursor.
                        if (index >= 0) return cursor.getString(index)
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
