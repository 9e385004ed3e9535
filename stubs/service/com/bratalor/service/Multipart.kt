/*
 * Reads one file part of a multipart/form-data body, for the service stand-in's upload host.
 */
package com.bratalor.service

internal object Multipart {
    /** The file name and bytes of the part named [field], or null. */
    fun file(body: ByteArray, contentType: String, field: String): Pair<String, ByteArray>? {
        val boundary = Regex("boundary=\"?([^\";]+)").find(contentType)?.groupValues?.get(1) ?: return null
        val text = String(body, Charsets.ISO_8859_1) // one char per byte, so indexes are byte offsets
        for (part in text.split("--$boundary")) {
            val head = part.indexOf("\r\n\r\n")
            if (head < 0 || !part.substring(0, head).contains("name=\"$field\"")) continue
            val name = Regex("filename=\"([^\"]*)\"").find(part.substring(0, head))?.groupValues?.get(1) ?: field
            return name to part.substring(head + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        return null
    }
}
