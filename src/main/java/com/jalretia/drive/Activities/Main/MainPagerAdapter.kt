/*
 * Supplies the five pages of the main screen. Each page is an item list fragment set up for one
 * fragment type with the normal adapter type, and each title comes from a matching string
 * resource. Both methods compare the position against each type's tab number, so a page and its
 * title line up only while those tab numbers stay distinct and fall within 0 to 4.
 */
package com.jalretia.drive.Activities.Main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.jalretia.drive.Activities.Items.ItemListFragment
import com.jalretia.drive.Application.DriveApplication
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Enums.FileAdapterType
import com.jalretia.drive.Utils.Enums.FragmentType

class MainPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * Any position that matches none of the four named tab numbers yields the trash list, so trash
     * needs no tab number check of its own.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        FragmentType.ALL_FILES.tabNumber -> ItemListFragment.newInstance(FragmentType.ALL_FILES, FileAdapterType.NORMAL, position)
        FragmentType.SHARED_BY_ME.tabNumber -> ItemListFragment.newInstance(FragmentType.SHARED_BY_ME, FileAdapterType.NORMAL, position)
        FragmentType.SHARED_WITH_ME.tabNumber -> ItemListFragment.newInstance(FragmentType.SHARED_WITH_ME, FileAdapterType.NORMAL, position)
        FragmentType.STARRED.tabNumber -> ItemListFragment.newInstance(FragmentType.STARRED, FileAdapterType.NORMAL, position)
        else -> ItemListFragment.newInstance(FragmentType.TRASH, FileAdapterType.NORMAL, position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            FragmentType.ALL_FILES.tabNumber -> DriveApplication.context.getString(R.string.all_files_frame)
            FragmentType.SHARED_BY_ME.tabNumber -> DriveApplication.context.getString(R.string.shared_by_me)
            FragmentType.SHARED_WITH_ME.tabNumber -> DriveApplication.context.getString(R.string.shared_with_me)
            FragmentType.STARRED.tabNumber -> DriveApplication.context.getString(R.string.starred)
            else -> DriveApplication.context.getString(R.string.trash)
        }
    }

    /**
     * The count is fixed at five, and every position past the four named tab numbers resolves to
     * trash.
     */
    override fun getCount() = 5
}
