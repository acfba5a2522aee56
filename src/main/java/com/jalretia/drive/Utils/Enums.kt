package com.jalretia.drive.Utils

import androidx.appcompat.app.AppCompatDelegate

import io.realm.Sort

object Enums {

    /**
     * The tabs of the main screen (tabNumber is the pager position) and the search query the
     * server answers for each; ALL_FILES lists the root and GENERAL is a folder or a search.
     */
    enum class FragmentType(val tabNumber: Int, val query: String?) {
        ALL_FILES(0, null),
        SHARED_BY_ME(1, "is:shared_by_me"),
        SHARED_WITH_ME(2, "is:shared_with_me"),
        STARRED(3, "is:starred"),
        TRASH(4, "is:trashed"),
        GENERAL(-1, null)
    }

    /**
     * Travels in intents as its ordinal: a missing extra reads 0, so NORMAL stays first.
     */
    enum class FileAdapterType {
        NORMAL, SEARCH, COPY, MOVE, PICK
    }

    enum class ListType {
        ITEMS, UPLOADS
    }

    /**
     * Codes as the server sends them; a node's rights are read as code ranges
     * (see Utils.getAclTypeByCode): above 1 can edit, above 3 can share.
     */
    enum class ACLType(val code: Int) {
        NONE(0), VIEW(1), EDIT(2), SHARE(4)
    }

    /**
     * identifier is stored in the preferences and sent to the server as orderBy; value is the
     * Item field Realm sorts on.
     */
    enum class OrderTypes(val identifier: String, val value: String, val order: Sort) {
        NAME_ASC("name_asc", "name", Sort.ASCENDING),
        NAME_DESC("name_desc", "name", Sort.DESCENDING),
        LAST_MODIFIED_ASC("last_modified_asc", "lastUpdateDate", Sort.ASCENDING),
        LAST_MODIFIED_DESC("last_modified_desc", "lastUpdateDate", Sort.DESCENDING)
    }

    /**
     * value is the AppCompatDelegate night mode stored in the theme preferences.
     */
    enum class AppTheme(val title: String, val value: Int, val description: String) {
        SYSTEM_DEFAULT("System default", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
            "The theme follows the system setting."),
        SET_BY_BATTERY_SAVER("Set by Battery Saver", AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY,
            "The dark theme is used while Battery Saver is on."),
        LIGHT("Light", AppCompatDelegate.MODE_NIGHT_NO, "The light theme is always used."),
        DARK("Dark", AppCompatDelegate.MODE_NIGHT_YES, "The dark theme is always used.")
    }

    enum class ItemType {
        FOLDER, FILE, UNDEFINED
    }

    /**
     * value is the type's name as the details screen shows it.
     */
    enum class ItemTypes(val value: String) {
        VIDEO("Video"),
        IMAGE("Image"),
        AUDIO("Audio"),
        PDF("PDF"),
        ARCHIVE("Archive"),
        PRESENTATION("Presentation"),
        SPREADSHEET("Spreadsheet"),
        DOCUMENT("Document"),
        OTHER("File"),
        FOLDER("Folder"),
        UNDEFINED("Unknown")
    }

    /**
     * Entries are matched with contains, so a prefix covers every subtype under it.
     */
    enum class MimeGroups(val values: ArrayList<String>) {
        ARCHIVE(arrayListOf("application/x-zip-compressed", "application/zip", "application/x-7z-compressed", "application/x-tar", "application/gzip", "application/x-rar-compressed")),
        PRESENTATION(arrayListOf("application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml", "application/vnd.oasis.opendocument.presentation", "application/vnd.sun.xml.impress")),
        SPREADSHEET(arrayListOf("application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml", "application/vnd.oasis.opendocument.spreadsheet", "application/vnd.sun.xml.calc")),
        TEXT_DOCUMENT(arrayListOf("application/msword", "application/rtf", "application/vnd.lotus-wordpro", "application/x-zimbra-doc", "text/", "application/vnd.sun.xml.writer", "application/vnd.openxmlformats-officedocument.wordprocessingml", "application/vnd.ms-word", "application/vnd.oasis.opendocument.text"))
    }

    enum class DownloadState {
        START, PAUSED, DOWNLOADING, CANCELLED, ERROR, PREVIEW_ERROR, COMPLETE, UNSET
    }

    /**
     * Stored in Item.uploadStatus as the ordinal.
     */
    enum class UploadStatus {
        STARTED, IN_PROGRESS, ERROR
    }

    enum class ErrorResponse(val value: String) {
        DRIVE_NAME_ALREADY_EXISTS_IN_FOLDER("DRIVE_NAME_ALREADY_EXISTS_IN_FOLDER")
    }

    enum class ZimbraErrorCodes(val value: String) {
        AUTH_REQUIRED("service.AUTH_REQUIRED"),
        AUTH_EXPIRED("service.AUTH_EXPIRED")
    }

    enum class ResponseErrorCodes(val code: Int) {
        UNAUTHORIZED(401)
    }
}
