/*
 * Realm-persisted record of a drive node, keyed by nodeId. It maps the nodeType string to an item
 * type and builds a local file name "name_lastUpdateDate_suffix.extension" under the download
 * directory. The suffix is share, offline or view, and preview types get a pdf extension.
 * fileNameMatches reverses that naming by dropping the last two underscore segments and comparing
 * against the name without its extension.
 */
package com.jalretia.drive.Models.Realm

import com.jalretia.drive.Utils.Enums
import com.jalretia.drive.Utils.Utils

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Item : RealmObject() {

    @PrimaryKey
    var nodeId: String = ""
    var ownerId: String? = null
    var parentNodeUUID: String? = null
    var nodeType: String? = null
    var rootType: String? = null
    var name: String? = null
    var deleted: Boolean = false
    var itemDescription: String? = null
    var mimeType: String? = null
    var lastUpdateUserUUID: String? = null
    var size: Long? = null
    var lastUpdateDate: Long? = null
    var lastServerReceptionDate: Long? = null
    var isPersonal: Boolean = false
    var shared: Boolean = false
    var linked: Boolean = false
    var starred: Boolean = false
    var offline: Boolean = false
    var acl: Int = 0
    // Creation Data
    var creationData: Long? = null
    var creationID: String? = null
    // Link Data
    var target: String? = null
    var isTemporary: Boolean = false
    // upload status
    var uploadProgress: Int? = null
    var uploadStatus: Int? = null

    /**
     * True only for the document, presentation and spreadsheet types that Utils derives from this
     * item's mime type; those items are stored under a pdf preview name.
     */
    fun haveToShowPDFPreview(): Boolean {
        val itemType = Utils.getItemTypeFromMimeType(this)
        return (
                itemType == Enums.ItemTypes.DOCUMENT
                        || itemType == Enums.ItemTypes.PRESENTATION
                        || itemType == Enums.ItemTypes.SPREADSHEET
                )
    }

    /**
     * Any nodeType other than exactly "folder" or "file", including null, yields UNDEFINED.
     */
    fun getItemType(): Enums.ItemType {
        return when {
            this.nodeType == "folder" -> Enums.ItemType.FOLDER
            this.nodeType == "file" -> Enums.ItemType.FILE
            else -> Enums.ItemType.UNDEFINED
        }
    }

    /**
     * For a preview type named "report.docx" with lastUpdateDate 5 and offline false, this gives
     * "report_5_view.pdf", while shareOrOpen true gives "report_5_share.docx". A null name or date
     * appears as the text "null".
     */
    fun getItemNameInPath(shareOrOpen: Boolean = false): String {
        // Without a dot, both substringBeforeLast and substringAfterLast return the whole name, so
        // "notes" becomes "notes_5_view.notes".
        val name = this.name?.substringBeforeLast(".")
        val showPDFPreview = haveToShowPDFPreview()
        // a shared/opened file keeps its own extension, only the preview is saved as pdf
        val extension = if (showPDFPreview && !shareOrOpen)
            "pdf"
        else
            this.name?.substringAfterLast(".")

        return if (
                showPDFPreview
        ) {
            val suffix = if (shareOrOpen) {
                "share"
            } else {
                if (offline) {
                    "offline"
                } else {
                    "view"
                }
            }
            "${name}_${lastUpdateDate}_$suffix.$extension"
        } else {
            // Files without a preview ignore shareOrOpen, so sharing or opening reuses the offline
            // or view name.
            val suffix = if (offline) {
                "offline"
            } else {
                "view"
            }
            "${name}_${lastUpdateDate}_$suffix.$extension"
        }
    }

    /**
     * Checks if filename matches node name in string format.
     */
    fun fileNameMatches(fileName: String): Boolean {
        // "my_doc_5_view.pdf" loses "_view.pdf" and then "_5", leaving "my_doc"; underscores
        // inside the name survive because only the last two are cut. A null item name never
        // matches.
        val templateNodeName = fileName.substringBeforeLast("_").substringBeforeLast("_")
        val matchingNodeName = this.name?.substringBeforeLast(".")
        return templateNodeName == matchingNodeName
    }

    fun getFilePath(shareOrOpen: Boolean = false): String =
            Utils.getDownloadDirPath() + "/" + getItemNameInPath(shareOrOpen)

}
