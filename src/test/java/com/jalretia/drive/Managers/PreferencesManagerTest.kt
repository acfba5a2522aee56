/*
 * Checks that five preferences read back as set, and that choosing logout in the navigation drawer
 * resets four of them while the selected theme stays.
 */
package com.jalretia.drive.Managers

import com.google.android.material.navigation.NavigationView
import com.jalretia.drive.DriveTest
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Enums.AppTheme
import com.jalretia.drive.Utils.Enums.OrderTypes

import org.junit.Assert.assertEquals
import org.junit.Test

class PreferencesManagerTest : DriveTest() {
    /**
     * The order here (sort, Wi-Fi only, compress, compress dialog, theme) must match the expected
     * lists below.
     */
    private fun settings() = listOf(PreferencesManager.getOrderListSelection(), PreferencesManager.getDownloadOnlyOnWiFi(),
        PreferencesManager.getCompressFilesByDefault(), PreferencesManager.getShowDialogOnFileCompress(),
        PreferencesManager.getSelectedTheme())

    @Test
    fun settingsReadBackAndLogoutResetsAllButTheTheme() {
        val main = signIn()
        PreferencesManager.setOrderListSelection(OrderTypes.LAST_MODIFIED_DESC.identifier)
        PreferencesManager.setDownloadOnlyOnWiFi(false)
        PreferencesManager.setCompressFilesByDefault(false)
        PreferencesManager.setShowDialogOnFileCompress(false)
        PreferencesManager.setSelectedTheme(AppTheme.DARK.value)
        assertEquals(listOf(OrderTypes.LAST_MODIFIED_DESC.identifier, false, false, false, AppTheme.DARK.value), settings())
        // Logout is triggered by handing the drawer's nav_logout item to the signed-in activity,
        // just as a tap would.
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_logout))
        // After logout, the sort goes back to NAME_ASC and the three flags back to true, but the
        // theme stays DARK.
        assertEquals(listOf(OrderTypes.NAME_ASC.identifier, true, true, true, AppTheme.DARK.value), settings())
    }
}
