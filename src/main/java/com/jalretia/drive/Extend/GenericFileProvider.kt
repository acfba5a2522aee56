/*
 * Subclasses FileProvider with no changes, giving the app its own provider class.
 */
package com.jalretia.drive.Extend

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider() {}
