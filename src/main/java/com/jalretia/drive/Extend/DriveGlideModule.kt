package com.jalretia.drive.Extend

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Makes Glide generate GlideApp in this package.
 */
@GlideModule
class DriveGlideModule : AppGlideModule()
