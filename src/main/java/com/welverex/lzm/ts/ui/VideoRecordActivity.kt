/*
 * Top-level constants that tell a video type (0) from an image type (1).
 */
package com.welverex.lzm.ts.ui

val TYPE_VIDEO = 0
val TYPE_IMAGE = 1
