// Stand-in: replaces SiliCompressor (com.iceteck.silicompressorr, not served; video transcoding cannot run here): the output is a copy of the input.
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SiliCompressor {

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /** Writes VIDEO_<time>.mp4 into destinationDir and returns its path. */
    public String compressVideo(String videoFilePath, String destinationDir) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File output = new File(destinationDir, "VIDEO_" + timeStamp + ".mp4");
        Files.copy(new File(videoFilePath).toPath(), output.toPath());
        return output.getAbsolutePath();
    }
}
