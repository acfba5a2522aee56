/*
 * Groups MIME types into file categories and maps each category to an icon and a color resource.
 * FileType.initFromMimeType tests a MIME string by substring against fixed strings and then the
 * MimeGroups lists, in a set order, and falls back to OTHER. The resulting FileType supplies its
 * drawable and color through a Context. DownloadState lists download states as plain values.
 */
package com.jalretia.zextrasfilepreview.Utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.jalretia.zextrasfilepreview.R

object Enums {

    /**
     * Each entry holds substrings matched with contains, so a partial type such as an
     * openxmlformats prefix matches every subtype under it. initFromMimeType tests the VIDEO,
     * IMAGE, AUDIO and PDF strings directly rather than reading these lists.
     */
    enum class MimeGroups(val values : ArrayList<String>) {
        VIDEO(arrayListOf("video/")),
        IMAGE(arrayListOf("image/")),
        AUDIO(arrayListOf("audio/")),
        PDF(arrayListOf("application/pdf")),
        ARCHIVE(arrayListOf("application/x-zip-compressed", "application/zip", "application/x-7z-compressed", "application/x-tar", "application/gzip", "application/x-rar-compressed")),
        PRESENTATION(arrayListOf("application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml", "application/vnd.oasis.opendocument.presentation", "application/vnd.sun.xml.impress")),
        SPREADSHEET(arrayListOf("application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml", "application/vnd.oasis.opendocument.spreadsheet", "application/vnd.sun.xml.calc")),
        TEXT_DOCUMENT(arrayListOf("application/msword", "application/rtf", "application/vnd.lotus-wordpro", "application/x-zimbra-doc", "text/", "application/vnd.sun.xml.writer", "application/vnd.openxmlformats-officedocument.wordprocessingml", "application/vnd.ms-word", "application/vnd.oasis.opendocument.text")),
    }

    enum class DownloadState{
        START, PAUSED, DOWNLOADING, CANCELLED, ERROR, PREVIEW_ERROR, COMPLETE, UNSET

    }

    /**
     * Both ids are resource references and resolve only through getDrawable and getColor with a
     * Context.
     */
    enum class FileType(private val drawableCode: Int, private val colorCode: Int){
        VIDEO(R.drawable.ic_eva_file_video_outline, R.color.file_video),
        IMAGE(R.drawable.ic_eva_file_image_outline, R.color.file_image),
        AUDIO(R.drawable.ic_eva_file_audio_outline, R.color.file_audio),
        PDF(R.drawable.ic_eva_file_pdf_outline, R.color.file_pdf),
        ARCHIVE(R.drawable.ic_eva_file_zip_outline, R.color.file_zip),
        PRESENTATION(R.drawable.ic_eva_file_presentation_outline, R.color.file_presentation),
        SPREADSHEET(R.drawable.ic_eva_file_calc_outline, R.color.file_calc),
        TEXT_DOCUMENT(R.drawable.ic_eva_file_text_outline, R.color.file_docs),
        OTHER(R.drawable.ic_eva_file_outline, R.color.file_blank_doc_VCard);

        companion object{
            /**
             * The first matching branch wins, so 'text/', which sits in TEXT_DOCUMENT, is tested
             * last. Example: 'application/vnd.openxmlformats-officedocument.spreadsheetml.sheet'
             * misses the archive and presentation lists and then matches the spreadsheet prefix,
             * giving SPREADSHEET. Matching is case-sensitive, and an empty string falls through to
             * OTHER.
             */
            fun initFromMimeType(mimeType: String) : FileType{
                return when{
                    mimeType.contains("video/") -> VIDEO
                    mimeType.contains("image/") -> IMAGE
                    mimeType.contains("audio/") -> AUDIO
                    mimeType.contains("application/pdf") -> PDF
                    MimeGroups.ARCHIVE.values.any { mimeType.contains(it) } -> ARCHIVE
                    MimeGroups.PRESENTATION.values.any { mimeType.contains(it) } -> PRESENTATION
                    MimeGroups.SPREADSHEET.values.any { mimeType.contains(it) } -> SPREADSHEET
                    MimeGroups.TEXT_DOCUMENT.values.any { mimeType.contains(it) } -> TEXT_DOCUMENT
                    else -> OTHER
                }
            }
        }

        /**
         * The result is nullable because ContextCompat.getDrawable is, while the color lookup
         * returns a plain Int.
         */
        fun getDrawable(context: Context): Drawable?{
            return ContextCompat.getDrawable(context, drawableCode)
        }
        fun getColor(context: Context): Int{
            return ContextCompat.getColor(context, colorCode)
        }

        /**
         * Only VIDEO and IMAGE count as media, and AUDIO does not.
         */
        fun isMedia(): Boolean{
            return this == VIDEO || this == IMAGE
        }


    }
}
