/*
 * Callback set for network results: socket connection changes, list and search completions, node,
 * share and link responses, and errors. Every method has an empty default body, so an implementer
 * overrides only the events it needs.
 */
package com.jalretia.drive.Managers.Network

interface NetworkUtilsInterface {

    fun onSocketConnected(){}

    fun onSocketDisconnected(){}

    fun onSharedListRequestEnd(nodeId: String){}

    fun itemListRequestResponseEnd(key: String? = null) {}

    /**
     * Since key has a default but later parameters don't, callers that omit key must pass the rest
     * as named arguments.
     */
    fun searchRequestResponseEnd(key: String? = null, query: String?, success: Boolean, error: String?) {}

    fun itemDeletedPermanently(nodeId: String) {}

    fun nodeFolderCreation(success: Boolean, error: String?) {}

    fun createItemShareLinkResponse(nodeId: String) {}

    fun deleteItemShareLinkResponse(nodeId: String) {}

    fun getItemShareLinkResponse(linkId: String) {}

    fun userDetailsResponse(userId: String) {}

    fun nodeDetailsResponse(nodeId: String) {}

    fun nodeBaseDetailsResponse(nodeId: String) {}

    fun firstSetupFinish(){}

    fun onNodeRights(nodeID: String, acl: Int){}

    fun nodeNameDescriptionNameChanged(success: Boolean, error: String?){}

    fun nodesCopiedMoved(success: Boolean, moved: Boolean, error: String?){}

    fun upsertShareRequestResponse(nodeId: String){}

    fun revokeShareResponse(shareId: String){}

    fun showErrorSnackbar(message: String) {}

    fun updateRequestID(oldRequestID: String, newRequestID: String){}

    fun previewNotAvailable(nodeId: String) {}
}
