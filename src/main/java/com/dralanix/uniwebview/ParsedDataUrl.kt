/*
 * Holds a data URL's decoded bytes and its optional media type.
 */
package com.dralanix.uniwebview

data class ParsedDataUrl(val mediaType: String?, val data: ByteArray)
