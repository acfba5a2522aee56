/*
 * Tests how NetworkUtils and WSManager talk to the test server after signIn(). They check that the
 * quota comes back from GetInfo, that a call is renewed and sent again when the server has dropped
 * every session, and that users known only by id get their details stored in Realm. refreshQuota()
 * turns the async callback into a blocking call for these tests.
 */
package com.jalretia.drive.Managers.Network

import com.jalretia.drive.DriveTest
import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.Utils.Utils

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.junit.Assert.assertEquals
import org.junit.Test

import stubs.server.Acl
import stubs.server.Share
import stubs.server.User

class NetworkUtilsTest : DriveTest() {
    /**
     * The `!!` makes the test fail at once if no seeded account has that address.
     */
    private fun user(name: String) = store { userByEmail("$name@example.test")!! }

    private fun refreshQuota(): Response {
        // This holds the IOException on failure or the Response on success, and waitFor polls
        // until one of them arrives; if the call failed, the cast below throws, so the failure
        // still shows up in the test.
        var reply: Any? = null
        NetworkUtils.updateDriveQuota(object : Callback {
            override fun onFailure(call: Call, e: IOException) { reply = e }
            override fun onResponse(call: Call, response: Response) { reply = response }
        })
        waitFor("GetInfo") { reply != null }
        return reply as Response
    }

    @Test
    fun theQuotaComesFromGetInfo() {
        signIn()
        val alice = user("alice")
        val used = store {
            // This puts back a copy of alice with a 4 GiB quota (4L shl 30 = 4,294,967,296 bytes),
            // and keeps her rootId so her files stay reachable.
            users[alice.id] = User(alice.id, alice.email, alice.password, alice.displayName, alice.otp,
                false, 4L shl 30, alice.maxFileSize).also { it.rootId = alice.rootId }
            usedBytes(alice)
        }
        refreshQuota()
        // The free space must be the quota minus what the store counts as used: with 1 MiB used,
        // that is 4,294,967,296 − 1,048,576 = 4,293,918,720.
        assertEquals((4L shl 30) - used, Utils.getAvailableDriveSpaceInBytes())
    }

    @Test
    fun aSoapCallWithAnExpiredSessionIsRenewedAndSentAgain() {
        signIn()
        // With every server session gone, the next call can only succeed if the client renews its
        // session and sends the call again.
        store { sessions.clear() }
        assertEquals(200, refreshQuota().code)
        // The stored total must be 10L shl 20 = 10,485,760 bytes.
        assertEquals(10L shl 20, PreferencesManager.getDriveTotalQuota())
    }

    @Test
    fun ownersAndShareTargetsKnownOnlyByIdGetTheirDetails() {
        signIn()
        val realm = RealmManager.getRealmInstance()
        val (alice, bob, carol) = listOf("alice", "bob", "carol").map { user(it) }
        // Bob's details must be in Realm before the shares are added, so later waits are only
        // about carol.
        waitFor("the owner's details") { RealmManager.getUser(bob.id, realm)?.email == bob.email }
        val (secret, docs) = store {
            val secret = nodeByName("secret.txt")!!.id
            val docs = nodeByName("Documents")!!.id
            shares.add(Share(secret, alice.id, Acl.VIEW, 0))
            shares.add(Share(docs, carol.id, Acl.VIEW, 0))
            secret to docs
        }
        WSManager.getItemDetails(secret)
        // Item details need only carol's id to be stored; her email may still be missing.
        waitFor("carol known by id") { RealmManager.getUser(carol.id, realm) != null }
        WSManager.getSharesList(docs)
        // Listing the shares must then fill in carol's email.
        waitFor("carol's details") { RealmManager.getUser(carol.id, realm)?.email == carol.email }
        RealmManager.closeRealmInstance(realm)
    }
}
