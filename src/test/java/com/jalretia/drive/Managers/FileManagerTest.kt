package com.jalretia.drive.Managers

import android.content.Context
import android.net.Uri

import com.jalretia.drive.DriveTest
import com.jalretia.drive.R

import io.realm.Realm

import java.io.File

import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.GlobalRequestObserver
import net.gotev.uploadservice.observer.request.RequestObserverDelegate

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast

class FileManagerTest : DriveTest() {
    private lateinit var realm: Realm

    @Before
    fun openRealm() {
        realm = RealmManager.getRealmInstance()
    }

    @After
    fun closeRealm() = RealmManager.closeRealmInstance(realm)

    private fun id(name: String) = store { nodeByName(name)!!.id }

    private fun file(name: String, size: Int) = File(app.cacheDir, name).apply { writeBytes(ByteArray(size) { 'm'.code.toByte() }) }

    @Test
    fun anUploadShowsItsProgressThenTheNodeAppears() {
        val main = signIn()
        val docs = id("Documents")
        val progress = ArrayList<Int>()
        GlobalRequestObserver(app, object : RequestObserverDelegate {
            override fun onProgress(context: Context, uploadInfo: UploadInfo) {
                if (!realm.isClosed) RealmManager.getUploadingItemsInFolder(docs, realm).forEach { progress.add(it.uploadProgress ?: 0) }
            }
            override fun onSuccess(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse) {}
            override fun onError(context: Context, uploadInfo: UploadInfo, exception: Throwable) {}
            override fun onCompleted(context: Context, uploadInfo: UploadInfo) {}
            override fun onCompletedWhileNotObserving() {}
        })
        FileManager.performFilesUpload(main, listOf(Uri.fromFile(file("memo.txt", 100_000))), docs)
        waitFor("memo.txt in Documents") {
            RealmManager.getItemsInFolder(docs, realm).any { it.name == "memo.txt" && it.size == 100_000L } &&
                RealmManager.getUploadingItemsInFolder(docs, realm).isEmpty()
        }
        assertEquals(100, progress.last())
    }

    @Test
    fun aFileOverTheMaxSizeIsNotUploaded() {
        val main = signIn()
        FileManager.performFilesUpload(main, listOf(Uri.fromFile(file("big.bin", (5 shl 20) + 1))), RealmManager.getRootNodeID(realm))
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.file_size_exceed_maxsize) }
        assertTrue(RealmManager.getUploadingItemsInFolder(null, realm).isEmpty())
    }

    @Test
    fun aDownloadedFileHoldsTheServersBytes() {
        signIn()
        ShadowStatFs.registerStats("/", 1000, 1000, 1000)
        val data = id("data.bin")
        waitFor("data.bin") { RealmManager.getItem(data, realm) != null }
        FileManager.downloadFile(data)
        waitFor("the download") { !FileManager.downloadList.containsKey(data) }
        val bytes = store { node(data)!!.bytes }
        assertArrayEquals(bytes, File(RealmManager.getItem(data, realm)!!.getFilePath()).readBytes())
    }
}
