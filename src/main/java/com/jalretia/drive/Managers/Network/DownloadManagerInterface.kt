/*
 * Callbacks for download progress and state per node id; both default to no-op.
 */
package com.jalretia.drive.Managers.Network

import com.jalretia.drive.Utils.Enums

interface DownloadManagerInterface{
    fun onDownloadProgress(nodeId: String,progress: Int) {}
    fun onDownloadState(nodeId: String, state: Enums.DownloadState) {}
}
