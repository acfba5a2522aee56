// Stand-in: file bytes and previews made at start by the stand-in that replaces the drive server.
package stubs.server

import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.sin

object Content {
    const val TAG = "Content"

    private val MIME_BY_EXTENSION = mapOf(
        "png" to "image/png",
        "jpg" to "image/jpeg",
        "jpeg" to "image/jpeg",
        "gif" to "image/gif",
        "pdf" to "application/pdf",
        "txt" to "text/plain",
        "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "odt" to "application/vnd.oasis.opendocument.text",
        "doc" to "application/msword",
        "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "wav" to "audio/wav",
        "mp3" to "audio/mpeg",
        "mp4" to "video/mp4",
        "zip" to "application/zip"
    )

    /** Types whose preview=2 is a PDF rendition. */
    private val DOCUMENT_MARKERS = listOf(
        "wordprocessingml", "opendocument.text", "msword", "presentation", "spreadsheet",
        "ms-excel", "ms-powerpoint", "text/plain"
    )

    fun mimeFor(name: String): String =
        MIME_BY_EXTENSION[name.substringAfterLast('.', "").lowercase()] ?: "application/octet-stream"

    fun isDocument(mime: String): Boolean = DOCUMENT_MARKERS.any { mime.contains(it) }

    /** The bytes of a seeded file of the given kind; text is a colour for png, the body otherwise. */
    fun generate(kind: String, name: String, text: String?): ByteArray = when (kind) {
        "png" -> png(text ?: "#3366cc")
        "pdf" -> pdf(listOf(name) + (text?.lines() ?: emptyList()))
        "wav" -> wav()
        "mp4" -> mp4()
        "text" -> (text ?: name).toByteArray(Charsets.UTF_8)
        else -> throw IllegalArgumentException("Unknown content kind $kind for $name")
    }

    fun png(color: String, size: Int = 64): ByteArray {
        System.setProperty("java.awt.headless", "true")
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color.decode(color)
        graphics.fillRect(0, 0, size, size)
        graphics.dispose()
        return encodePng(image)
    }

    /** A PNG at most 128 pixels wide and high, or null when the bytes are no image. */
    fun thumbnail(bytes: ByteArray): ByteArray? {
        System.setProperty("java.awt.headless", "true")
        val source = ImageIO.read(ByteArrayInputStream(bytes)) ?: return null
        val scale = minOf(1.0, 128.0 / max(source.width, source.height))
        val width = max(1, (source.width * scale).toInt())
        val height = max(1, (source.height * scale).toInt())
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        val graphics = image.createGraphics()
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
        graphics.drawImage(source, 0, 0, width, height, null)
        graphics.dispose()
        return encodePng(image)
    }

    private fun encodePng(image: BufferedImage): ByteArray {
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return out.toByteArray()
    }

    /** A one-page PDF that shows the lines in Helvetica. */
    fun pdf(lines: List<String>): ByteArray {
        val text = StringBuilder("BT /F1 16 Tf 72 770 Td")
        for ((index, line) in lines.take(40).withIndex()) {
            if (index > 0) text.append(" 0 -22 Td")
            text.append(" (").append(pdfEscape(line)).append(") Tj")
        }
        text.append(" ET")
        val stream = text.toString()
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] " +
                "/Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length ${stream.length} >>\nstream\n$stream\nendstream"
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = ArrayList<Int>()
        for ((index, body) in objects.withIndex()) {
            offsets.add(out.length)
            out.append(index + 1).append(" 0 obj\n").append(body).append("\nendobj\n")
        }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }

    /** Keeps printable ASCII (so that byte offsets equal char offsets) and escapes PDF string delimiters. */
    private fun pdfEscape(line: String): String = buildString {
        for (c in line) {
            when {
                c == '(' || c == ')' || c == '\\' -> append('\\').append(c)
                c in ' '..'~' -> append(c)
                else -> append('?')
            }
        }
    }

    /** A quarter second of a 440 Hz tone, 8 kHz 8-bit mono PCM. */
    fun wav(): ByteArray {
        val rate = 8000
        val samples = rate / 4
        val buffer = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put("RIFF".toByteArray()).putInt(36 + samples).put("WAVE".toByteArray())
        buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(rate).putInt(rate).putShort(1).putShort(8)
        buffer.put("data".toByteArray()).putInt(samples)
        for (i in 0 until samples) {
            buffer.put((128 + 60 * sin(2 * PI * 440 * i / rate)).toInt().toByte())
        }
        return buffer.array()
    }

    /** An MP4 file type box followed by an empty free box. */
    fun mp4(): ByteArray {
        val buffer = ByteBuffer.allocate(32).order(ByteOrder.BIG_ENDIAN)
        buffer.putInt(24).put("ftyp".toByteArray()).put("isom".toByteArray()).putInt(0x200)
        buffer.put("isom".toByteArray()).put("mp41".toByteArray())
        buffer.putInt(8).put("free".toByteArray())
        return buffer.array()
    }
}
