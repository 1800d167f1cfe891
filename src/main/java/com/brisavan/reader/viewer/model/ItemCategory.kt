/*
 * Holds a category's id and title; equality and copy come from the data class.
 */
package com.brisavan.reader.viewer.model

data class ItemCategory(val id: Int, val title: String)
