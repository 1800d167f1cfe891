/*
 * Holds a menu entry's icon id and title as a data class.
 */
package com.brisavan.reader.viewer.model

data class ItemMenuReader(val idIconMenu: Int, val titleMenu: String)
