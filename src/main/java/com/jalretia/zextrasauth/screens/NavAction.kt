package com.jalretia.zextrasauth.screens

import android.os.Bundle
import androidx.navigation.NavDirections

/**
 * The directions the *FragmentDirections classes give: an action of the navigation graph and its
 * arguments.
 */
internal data class NavAction(override val actionId: Int, override val arguments: Bundle) : NavDirections
