// Stand-in: multipart/form-data reading for the upload of the stand-in that replaces the drive server.
package stubs.server

object Multipart {
    const val TAG = "Multipart"

    class Part(val headers: Map<String, String>, val body: ByteArray) {
        private val disposition = headers["content-disposition"].orEmpty()
        private val params = Regex("""(\w+)="([^"]*)"""").findAll(disposition)
            .associate { it.groupValues[1].lowercase() to it.groupValues[2] }

        val name: String? get() = params["name"]
        val filename: String? get() = params["filename"]
        val contentType: String? get() = headers["content-type"]?.substringBefore(';')?.trim()

        fun text(): String = String(body, Charsets.UTF_8)
    }

    /** Splits a small form-data body at the boundary named in the Content-Type header. */
    fun parse(contentType: String?, body: ByteArray): List<Part> {
        val boundary = contentType.orEmpty().split(';').map { it.trim() }
            .firstOrNull { it.startsWith("boundary=", true) }?.substringAfter('=')?.trim('"')
            ?: throw DriveError("BAD_REQUEST", "No multipart boundary", 400)
        // Latin-1 maps each byte to one char, so indexes in the text are indexes in the bytes.
        val text = String(body, Charsets.ISO_8859_1)
        val delimiter = "--$boundary"
        val parts = ArrayList<Part>()
        var position = text.indexOf(delimiter)
        if (position < 0) throw DriveError("BAD_REQUEST", "No multipart delimiter", 400)
        while (true) {
            position += delimiter.length
            if (text.startsWith("--", position)) break
            val headerStart = text.indexOf("\r\n", position) + 2
            val headerEnd = text.indexOf("\r\n\r\n", position)
            val next = if (headerEnd < 0) -1 else text.indexOf("\r\n$delimiter", headerEnd)
            if (headerStart < 2 || next < 0) throw DriveError("BAD_REQUEST", "Truncated multipart body", 400)
            val headerText = if (headerEnd >= headerStart) text.substring(headerStart, headerEnd) else ""
            val headers = headerText.split("\r\n").filter { it.contains(':') }.associate {
                it.substringBefore(':').trim().lowercase() to
                    String(it.substringAfter(':').trim().toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            }
            parts.add(Part(headers, body.copyOfRange(headerEnd + 4, next)))
            position = next + 2
        }
        return parts
    }
}
