/*
 * Holds nothing but const val members, grouped into nested objects: session and preference keys,
 * HTTP header names and paths, request and response type names, and the JSON keys of sent and
 * received messages. Kotlin inlines each const val at its use sites, so a changed value reaches
 * only code compiled against it. Many groups repeat one string, such as "nodeId" or "requestId",
 * under different names, and each copy is a separate constant, so editing one leaves the others as
 * they were.
 */
package com.jalretia.drive.Utils

/**
 *
 * File with all the constant value
 */

object Const {

    /**
     * Begins with "/service" like the Endpoint SOAP paths, so it is a path, not a full URL; joined
     * to a base ending in a slash it would give a double slash.
     */
    const val UPLOAD_DOWNLOAD_END_LINK = "/service/extension/drive"

    /**
     * CHANGED_SOMETHING, UPLOAD_REQUEST and the two DETAIL_ codes below hold four different Ints
     * (9, 5, 4, 7), so a comparison against any one of them cannot match another; a new code that
     * reused one of these values would lose that.
     */
    const val CHANGED_SOMETHING = 9

    const val DOWNLOAD_CHANNEL_ID = "notification_channel_download"
    const val UPLOAD_CHANNEL_ID = "notification_channel_upload"

    const val WS_WAITING = "WSWaiting"

    const val LOCAL_ROOT = "LOCAL_ROOT"

    /**
     * Changing one of these key strings makes any value saved under the old string unreachable
     * through the new one.
     */
    object Session {
        const val SERVER: String = "server"

        const val WS_URL: String = "ws_url"

        const val TOKEN: String = "authToken"

        const val COOKIE: String = "cookie"
    }

    /**
     * Each path starts with a slash, so a base joined to it should not end with one; API sits
     * under /zx while the other three share /service/soap.
     */
    object Endpoint {

        const val API: String = "/zx/ws-drive"

        const val GET_ACCOUNT_INFO_REQ: String = "/service/soap/GetAccountInfoRequest"

        const val AUTO_COMPLETE_REQ: String = "/service/soap/AutoCompleteRequest"

        const val GET_INFO_REQ: String = "/service/soap/GetInfoRequest"
    }

    /**
     * Every value except REQUEST_ID ends in "Request", and several have a ResponseTypes
     * counterpart with "Response" in place of that suffix, e.g. "GetLinkRequest" and
     * "GetLinkResponse". REQUEST_ID is the key "requestId", the same string as
     * WSRequest.REQUEST_ID.
     */
    object RequestTypes {
        const val REQUEST_ID: String = "requestId"
        const val REQUEST_ITEM_LIST: String =
                "ListRequest"
        const val REQUEST_NODE_DETAILS: String = "NodeDetailsRequest"
        const val REQUEST_NODE_BASE_DETAILS: String = "NodeBaseDetailsRequest"
        const val REQUEST_STAR_NODES: String = "StarRequest"
        const val REQUEST_SHARED_LIST: String = "SharedWithRequest"
        const val REQUEST_CREATE_FOLDER: String = "CreateFolderRequest"
        const val REQUEST_CHANGE_NAME_DESCRIPTION_NODE: String = "UpdateNodeInfoRequest"
        const val REQUEST_MOVE_NODES: String = "MoveNodeRequest"
        const val REQUEST_COPY_NODES: String = "CopyNodeRequest"
        const val REQUEST_DELETE_NODES: String = "MarkForDeletionRequest"
        const val REQUEST_RESTORE_NODES: String = "UnMarkForDeletionRequest"
        const val REQUEST_DELETE_PERM_NODES: String = "DeleteRequest"
        const val REQUEST_CREATE_LINK: String = "UpsertLinkRequest"
        const val REQUEST_GET_LINK: String = "GetLinkRequest"
        const val REQUEST_REMOVE_LINK: String = "RemoveLinkRequest"
        const val REQUEST_SHARE_NODE: String = "UpsertShareRequest"
        const val REQUEST_REMOVE_SHARED: String = "RemoveShareRequest"
        const val REQUEST_USER_LIST: String = "UserDetailsRequest"
        const val REQUEST_SEARCH: String = "SearchRequest"
        const val REQUEST_RIGHT_NODE: String = "GetACLRequest"
    }

    /**
     * Some request names have no entry here (ListRequest, StarRequest, MoveNodeRequest,
     * CopyNodeRequest, SearchRequest and others), while RESPONSE_TYPE_END and RESPONSE_TYPE_ERROR
     * pair with no request name.
     */
    object ResponseTypes {
        const val RESPONSE_TYPE_END: String = "ResponseEnd"

        const val RESPONSE_TYPE_NODE_DETAILS: String = "NodeDetailsResponse"
        const val RESPONSE_TYPE_GET_LINK: String = "GetLinkResponse"
        const val RESPONSE_TYPE_GET_NODE_RIGHTS: String = "GetACLResponse"
        const val RESPONSE_TYPE_GET_SHARED_LIST: String = "SharedWithResponse"

        const val RESPONSE_TYPE_CREATE_FOLDER: String = "CreateFolderResponse"

        const val RESPONSE_TYPE_CREATE_LINK: String = "UpsertLinkResponse"

        const val RESPONSE_TYPE_NODE_DELETED: String = "MarkForDeletionResponse"
        const val RESPONSE_TYPE_NODE_RESTORED: String = "UnMarkForDeletionResponse"
        const val RESPONSE_TYPE_DELETE_PERM: String = "DeleteResponse"

        const val RESPONSE_TYPE_DETAILS_USER: String = "UserDetailsResponse"

        const val RESPONSE_TYPE_NODE_BASE_DETAILS: String = "NodeBaseDetailsResponse"
        const val RESPONSE_TYPE_ERROR: String = "ErrorResponse"


    }


    /**
     * TYPE holds the same key "type" as WSRequest.TYPE and Network.Item.ROOT_TYPE.
     */
    object WSMessages {

        const val TYPE_API_VERSION: String = "ApiVersion"
        const val TYPE_USER_CAPABILITIES: String = "UserCapabilities"
        const val TYPE_LIST_ROOTS_RESPONSE: String = "ListRootsResponse"

        const val TYPE: String = "type"

    }

    /**
     * USER_ID holds "target", not "userId"; it equals AddShare.TARGET, while UserDetails.USER and
     * Network.User.UUID use "userId".
     */
    object WSRequest {

        const val TYPE: String = "type"
        const val REQUEST_ID: String = "requestId"
        const val USER_ID: String = "target"
        const val NODE_ID: String = "nodeId"


        object ListRequest {
            const val LIMIT: String = "limit"
            const val OFFSET: String = "offset"
            const val NODE_ID: String = "nodeId"
            const val ORDER_BY: String = "orderBy"
        }

        /**
         * NODE_ID here is "parentNodeId", unlike the "nodeId" of other groups, and equals
         * Network.Item.PARENT_NODE.
         */
        object CreateFolder {
            const val NAME: String = "name"
            const val NODE_ID: String = "parentNodeId"
        }

        object SharedList {
            const val NODE: String = "nodeId"
        }

        object GetLink {
            const val NODE: String = "nodeId"
        }

        object AddShare {
            const val TARGET: String = "target"
            const val NODE: String = "nodeId"
            const val ACL: String = "acl"
        }

        object RemoveLink {
            const val NODE: String = "nodeId"
        }

        /**
         * The delete/restore, move/copy and star groups all use the plural "nodeIds"; single-node
         * groups use "nodeId".
         */
        object DeleteRestoreNode {
            const val NODES: String = "nodeIds"
        }

        object MoveCopyNodes {
            const val NODES: String = "nodeIds"
            const val DESTINATION: String = "destinationNodeId"
        }

        object CreateLink {
            const val NODE: String = "nodeId"
            const val PUBLIC: String = "public"
            const val PUBLIC_LINK: String = "publicLink"
            const val CREATION_DATE: String = "creationDate"
            const val PASSWORD: String = "password"
            const val LINK: String = "link"
        }

        object NameDescriptionNode {
            const val NODE: String = "nodeId"
            const val NAME: String = "name"
            const val DESCRIPTION: String = "description"
        }

        object StarNode {
            const val NODES: String = "nodeIds"
            const val STAR: String = "star"
        }

        object Search {
            const val QUERY: String = "query"
            /**
             * LIMIT and OFFSET refer to ListRequest's constants instead of repeating the strings,
             * so changing ListRequest.LIMIT or OFFSET changes the search keys too; one const val
             * may reference another because both resolve at compile time.
             */
            const val LIMIT: String = ListRequest.LIMIT
            const val OFFSET: String = ListRequest.OFFSET

            /**
             * Same strings as Network.Item.LAST_UPDATE, NODE_ID and NAME, but held as separate
             * constants, so a change to one set does not carry over.
             */
            object OffsetBody {
                const val LAST_UPDATE: String = "lastUpdate"
                const val NODE_ID: String = "nodeId"
                const val NAME: String = "name"

            }
        }

        object GetUser {
            const val User: String = "userIds"
        }


    }

    object WSResponse {

        object Error {
            const val REQUEST_ID: String = "requestId"
            const val ERROR: String = "error"
            const val CODE: String = "code"
            const val TYPE: String = "type"
            const val MESSAGE: String = "message"
            const val TIME: String = "time"
            const val DETAILS: String = "details"
        }

        object APIVersion {
            const val VERSION: String = "version"
        }

        object ListRoots {
            const val ROOTS: String = "roots"
        }


        object SharedWith {
            const val TARGET: String = "target"
            const val SHARE_DATE: String = "shareDate"
            const val NODE_ID: String = "nodeId"
            const val ACL_DIRECT: String = "aclDirect"
            const val ACL_PARENT: String = "aclParent"
        }

        /**
         * Six keys match CreateLink's strings; EXPIRED_DATE ("expireDate") and OWNER_ID exist only
         * here.
         */
        object SharedLink {
            const val PUBLIC: String = "public"
            const val LINK: String = "link"
            const val EXPIRED_DATE: String = "expireDate"
            const val PASSWORD: String = "password"
            const val CREATION_DATE: String = "creationDate"
            const val NODE_ID: String = "nodeId"
            const val OWNER_ID: String = "ownerId"
            const val PUBLIC_LINK: String = "publicLink"
        }

        object NodeDetails {
            const val NODE_ID: String = "nodeId"
            const val DELETE_PERM: String = "deletedPermanently"
            const val ERROR: String = "error"
            const val SUCCESS: String = "success"
        }

        object CreateFolder {
            const val ERROR: String = "error"
            const val SUCCESS: String = "success"
        }

        object StarNode {
            const val SUCCESS: String = "success"
            const val NODE: String = "nodeId"
            const val STAR: String = "star"
        }

        object DeleteRestoreNode {
            const val ERROR: String = "error"
            const val SUCCESS: String = "success"
            const val NODE_ID: String = "nodeId"
        }

        object UserDetails {
            const val USER: String = "userId"
        }

        /**
         * GET_RIGHTS is the key "acl", the same string as WSRequest.AddShare.ACL and
         * Network.Item.ACL.
         */
        object GetACL {
            const val GET_RIGHTS: String = "acl"
            const val REQUEST_ID: String = "requestId"
        }
    }

    object UserSearchResponse {
        const val FULL: String = "full"
        const val TYPE: String = "gal"
        const val EMAIL: String = "email"
    }

    /**
     * The error object below repeats HEADER and BODY with the same strings; the two objects are
     * independent, so renaming one pair leaves the other unchanged.
     */
    object ZimbraResponse {
        const val HEADER: String = "Header"
        const val BODY: String = "Body"
    }

    object ZimbraResponseError {
        const val HEADER: String = "Header"
        const val BODY: String = "Body"
        const val FAULT: String = "Fault"
        const val CODE: String = "Code"
        const val ERROR: String = "Error"
        const val DETAIL: String = "Detail"
    }

    /**
     * ATTRIBUTES keeps its leading underscore, "_attrs"; a lookup with "attrs" would not match.
     */
    object GetAccountInfoResponse {
        const val RESPONSE: String = "GetAccountInfoResponse"
        const val ATTRIBUTES: String = "_attrs"
        const val DISPLAY_NAME: String = "displayName"
        const val NAME = "name"
    }

    /**
     * HTTP header names are case-insensitive, so the lowercase "length" in CONTENT_LENGTH still
     * matches Content-Length. COOKIE_PREFIX ends in "=", so a token appended directly forms a
     * name=value pair.
     */
    object HttpHeader {
        const val CONTENT_LENGTH: String = "Content-length"

        const val COOKIE_PREFIX: String = "ZM_AUTH_TOKEN="

        const val COOKIE: String = "Cookie"

        const val CONTENT_TYPE: String = "Content-Type"

        const val CONTENT_TYPE_JSON: String = "application/json"

    }

    /**
     * An Int literal, not a Long; a value above Int.MAX_VALUE (2147483647) would need an L suffix
     * and a Long type.
     */
    const val DELETE_TMP_TIME = 864000000

    /**
     * These user keys ("id", "name", "email", "image_url") differ from Network.User's ("userId",
     * "name", "displayName", "thumbnail"), so one user field can have different keys in the two
     * groups.
     */
    object UserInformations {
        const val UUID: String = "id"
        const val NAME: String = "name"
        const val EMAIL: String = "email"
        const val IMAGE_URL: String = "image_url"
        const val PSW: String = "password"
        const val FILE_ORDER: String = "file_order"
        const val FIRST_SETUP: String = "first_setup"
    }

    /**
     * PREFS_FILENAME and THEME_PREFS_FILENAME name two separate stores; renaming either file name
     * or a key leaves values written earlier under the old string.
     */
    object Preferences {
        const val PREFS_FILENAME: String = "com.jalretia.drive.prefs"
        const val THEME_PREFS_FILENAME: String = "com.jalretia.drive.theme.prefs"
        const val API_LEVEL_PREF: String = "API_LEVEL_PREF"
        const val LOGIN_SUCCESS: String = "login_success"
        const val USER_UUID_KEY_PREF: String = "USER_UUID_KEY_PREF"
        const val COMPRESS_FILES_PREF: String = "COMPRESS_FILES_PREF"
        const val DOWNLOAD_ONLY_WIFI_PREF: String = "DOWNLOAD_ONLY_WIFI_PREF"
        const val MAX_FILE_SIZE_PREF: String = "MAX_FILE_SIZE_PREF"
        const val PUBLIC_LINK_PREF: String = "PUBLIC_LINK_PREF"
        const val THEME_PREF: String = "THEME_PREF"
        const val SHOW_DIALOG_ON_COMPRESS_FILES_PREF: String = "SHOW_DIALOG_ON_COMPRESS_FILES_PREF"
        const val DRIVE_TOTAL_QUOTA_PREF: String = "DRIVE_TOTAL_QUOTA_PREF"
        const val DRIVE_USED_QUOTA_PREF: String = "DRIVE_USED_QUOTA_PREF"
    }

    object Capabilities {
        const val SHARE_PUBLIC_LINK_ENABLE: String = "sharePublicLinkEnabled"
        const val MAX_FILE_SIZE: String = "maxFileSize"
    }

    object FileTypes {
        const val SHARE: String = "share"
        const val VIEW: String = "view"
        const val OFFLINE: String = "offline"
    }

    /**
     * In User the constant names differ from the keys they hold: EMAIL is "name", NAME is
     * "displayName" and IMAGE_URL is "thumbnail".
     */
    object Network {
        object User {
            const val UUID: String = "userId"
            const val EMAIL: String = "name"
            const val NAME: String = "displayName"
            const val IMAGE_URL: String = "thumbnail";
        }

        /**
         * CREATIOR_ID keeps its spelling in code while its key is "creatorId"; STARRED is "star",
         * the same key as StarNode.STAR in both request and response groups.
         */
        object Item {
            const val NODE_ID: String = "nodeId"
            const val IS_PERSONAL: String = "isPersonal"
            const val ROOT_TYPE: String = "type"
            const val PARENT_NODE: String = "parentNodeId"
            const val NODE_TYPE: String = "nodeType"
            const val SIZE: String = "size"
            const val DELETED: String = "deleted"
            const val STARRED: String = "star"
            const val SHARED: String = "shared"
            const val TARGET: String = "target"
            const val LINKED: String = "linked"
            const val DESCRIPTION: String = "description"
            const val CREATIOR_ID: String = "creatorId"
            const val OWNER_ID: String = "ownerId"
            const val NAME: String = "name"
            const val LAST_UPDATED_EDITOR_ID: String = "lastUpdateEditorId"
            const val CREATION_DATE: String = "creationDate"
            const val LAST_UPDATE: String = "lastUpdate"
            const val MIME_TYPE: String = "mimeType"
            const val ACL = "acl"

            object ItemType {
                const val FOLDER: String = "folder"
                const val FILE: String = "file"

            }
        }
    }

    /**
     * A plain count, separate from the "limit" key string in WSRequest.ListRequest.
     */
    const val ITEM_LIST_LIMIT = 100

    /**
     * Starts with a slash, so appending it to a path that already ends in one gives a double
     * slash.
     */
    const val DOWNLOAD_DIR: String = "/Download"

    const val UPLOAD_REQUEST: Int = 5

    const val DETAIL_FILE_CHANGED_DESCRIPTION_CODE: Int = 4
    const val DETAIL_FILE_LINK_CHANGE_RESULT_CODE: Int = 7

    const val LINK_KEY = "file_link"
    const val LINK_TYPE = "link_type"

    const val SUPPORT_MAIL = "help@app-support.example"
}
