/*
 * Formats a byte count as a readable size using 1024-based units.
 */
package com.jalretia.zextrasfilepreview.Utils

import java.math.RoundingMode
import java.text.DecimalFormat

object Utils {
    fun fromBytesToSizeString(size: Float): String {
        var formatter =  DecimalFormat("#.##")
        // Rounds up to two decimals, so 1536.1 bytes gives 1.51 KB, not 1.5. NaN fails every
        // branch and yields an empty string.
        formatter.roundingMode = RoundingMode.CEILING

        return when{
            size < 1024 -> formatter.format(size) + " B"
            size >= 1024 && size < 1048576 -> formatter.format(size / 1024) + " KB"
            size >= 1048576 && size < 1073741824 -> formatter.format(size / 1048576) + " MB"
            size >= 1073741824 -> formatter.format(size / 1073741824) + " GB"
            else -> ""
        }
    }
}
