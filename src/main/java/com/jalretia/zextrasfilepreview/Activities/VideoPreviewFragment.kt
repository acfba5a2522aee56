/*
 * Plays a local video file in a VideoView with a standard MediaController. Like the other preview
 * fragments, it takes the path through the arguments Bundle in newInstance and copies it to a
 * field in onAttach. onCreateView then hands the path to the VideoView and starts playback at
 * once.
 */
package com.jalretia.zextrasfilepreview.Activities

import android.os.Bundle
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.jalretia.zextrasfilepreview.R

class VideoPreviewFragment : Fragment() {
    private var filePath = ""

    companion object {
        @JvmStatic
        fun newInstance(filePath: String) =
            VideoPreviewFragment().apply {
                val args = Bundle()
                args.putString("filePath", filePath)

                arguments = args
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        this@VideoPreviewFragment.arguments?.getString("filePath")?.let {
            filePath = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_video_preview, container, false)
        // The activity is available here because onAttach has already run when onCreateView is
        // called.
        val mediaController = MediaController(activity)

        // The path is handed over as is, with no check that the file exists. The path and
        // controller are set before start() so the video begins with its controls attached.
        view.findViewById<VideoView>(R.id.videoView).setVideoPath(filePath)
        view.findViewById<VideoView>(R.id.videoView).setMediaController(mediaController)
        view.findViewById<VideoView>(R.id.videoView).start()

        return view
    }
}
