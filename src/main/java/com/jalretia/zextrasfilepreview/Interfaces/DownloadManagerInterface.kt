/*
 * Download progress and state callbacks keyed by file path; both default to empty bodies.
 */
package com.jalretia.zextrasfilepreview.Interfaces

interface DownloadManagerInterface {

    fun onDownloadProgress(filePath: String, progress: Int){

    }

    fun onDownloadState(filePath: String, state: String){

    }
}
