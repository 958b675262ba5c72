/*
 * Mutable pair of section and row indexes, both zero by default.
 */
package com.skydoves.baserecyclerviewadapter

data class SectionRow(var section: Int = 0, var row: Int = 0)
