/*
 * Shows the app's theme choices in a spinner, stores the picked one through PreferencesManager and
 * applies it at once with AppCompatDelegate.setDefaultNightMode. The spinner is filled from
 * AppTheme.values() minus one entry chosen by API level, so spinner positions and enum positions
 * differ, and each is mapped back to a theme through the filtered list. After each selection,
 * setThemeDescription reads the stored value back and shows the matching theme's description, or
 * hides the text when no AppTheme matches.
 */
package com.jalretia.drive.Activities.Settings

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Enums.AppTheme

import java.util.NoSuchElementException

class ThemeSettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme_settings)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = getString(R.string.theme_settings)

        initThemeSpinner()
        setThemeDescription()
    }

    private fun initThemeSpinner() {
        val theme_spinner = findViewById<Spinner>(R.id.theme_spinner)
        val list = arrayListOf<AppTheme>()
        // Up to API 27 there is no system-wide dark mode; from API 28 the battery saver option is dropped
        AppTheme.values().forEach {
            // The two excluded entries are distinct, so on any API level exactly one is dropped
            // and the spinner holds one item fewer than AppTheme.values().
            val shouldAdd = if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1)
                it != AppTheme.SYSTEM_DEFAULT
            else
                it != AppTheme.SET_BY_BATTERY_SAVER
            if(shouldAdd)
                list.add(it)
        }
        theme_spinner.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list.map { it.title })
        // The stored value is looked up among the filtered entries, so the selection index fits
        // the adapter rather than the enum ordinal.
        theme_spinner.setSelection(list.map { it.value }.indexOf(PreferencesManager.getSelectedTheme()))
        theme_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position is a position in the filtered list, not in AppTheme.values(), because the
                // adapter was built from that list.
                PreferencesManager.setSelectedTheme(list[position].value)
                // The stored value is passed as the night mode as it stands, so each AppTheme
                // value has to be one of AppCompatDelegate's night mode constants.
                AppCompatDelegate.setDefaultNightMode(PreferencesManager.getSelectedTheme())
                setThemeDescription()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    fun setThemeDescription(){
        val theme_info_textView = findViewById<TextView>(R.id.theme_info_textView)
        try {
            // first throws NoSuchElementException when the stored value matches no AppTheme, which
            // the catch below turns into hiding the text.
            theme_info_textView.text = AppTheme.values().first { it.value == PreferencesManager.getSelectedTheme() }.description
            theme_info_textView.visibility = View.VISIBLE
        } catch (e: NoSuchElementException){
            theme_info_textView.visibility = View.GONE
        }

    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        // Plays the same exit animation as the back button below.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }
}
