/*
 * Holds one option's label and its mutable selected flag.
 */
package com.welverex.lzm.ts.dialog

internal data class MultiSelectBean(val name: String, var select: Boolean = false)
