/*
 * Plays a local audio file inside a fragment and shows the file's name and size above the player.
 * The fragment also acts as the MediaPlayerControl for a CustomMediaController: the controller's
 * buttons call the overrides below, and each override forwards to the single MediaPlayer. The path
 * and name travel from newInstance through the arguments Bundle into fields in onAttach.
 * onCreateView then builds the view, creates the player and controller, and starts playback;
 * onPrepared attaches the controls. The player and controller are lateinit and are assigned only
 * in onCreateView, so the control methods and onDestroyView rely on that call having run.
 */
package com.jalretia.zextrasfilepreview.Activities

import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jalretia.zextrasfilepreview.Extend.CustomMediaController
import com.jalretia.zextrasfilepreview.R
import com.jalretia.zextrasfilepreview.Utils.Utils
import java.io.File
import java.io.IOException

class AudioPreviewFragment: Fragment(), MediaPlayer.OnPreparedListener,
    MediaController.MediaPlayerControl {
    /**
     * Stays at its initial value when the arguments carry no "filePath" entry; the same holds for
     * fileName.
     */
    private var filePath = ""
    private var fileName = ""
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var mediaController: CustomMediaController
    private var stopped = false
    /**
     * A no-argument Handler posts to the looper of the thread that builds the fragment;
     * onDestroyView drops anything still queued on it.
     */
    private val handler = Handler()

    companion object {
        @JvmStatic
        fun newInstance(filePath: String, fileName: String) =
            AudioPreviewFragment().apply {
                val args = Bundle()
                args.putString("filePath", filePath)
                args.putString("fileName", fileName)

                arguments = args
            }
    }

    /**
     * The arguments are copied here, before onCreateView runs, so the fields are already set when
     * the view and player are built.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        this@AudioPreviewFragment.arguments?.getString("filePath")?.let {
            filePath = it
        }

        this@AudioPreviewFragment.arguments?.getString("fileName")?.let {
            fileName = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_audio_preview, container, false)

        val file = File(this.filePath)
        view.findViewById<TextView>(R.id.placeholder_file_title).text = fileName
        // File.length() is 0 for a missing file, so in that case the info line shows the formatted
        // size of 0.
        view.findViewById<TextView>(R.id.placeholder_file_info).text = Utils.fromBytesToSizeString(file.length().toFloat())

        mediaPlayer = MediaPlayer()

        mediaPlayer.setOnPreparedListener(this@AudioPreviewFragment)

        mediaController = CustomMediaController(requireContext())
        // prepare() runs synchronously and must finish before start(). An IOException is only
        // logged, which leaves the title and size on screen with no playback.
        try {
            mediaPlayer.setDataSource(this.filePath)
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: IOException) {
            Log.e("AudioPreviewFragment", e.toString())
        }

        return view
    }

    // The player is made with the view, so it is stopped and released with it.
    override fun onDestroyView() {
        super.onDestroyView()
        // Queued posts are cleared first so the controller cannot be shown for a player that is
        // about to be released.
        handler.removeCallbacksAndMessages(null)
        mediaController.hide()
        mediaPlayer.release()
    }

    override fun start() {
        mediaPlayer.start()
    }

    override fun pause() {
        mediaPlayer.pause()
    }

    override fun getDuration(): Int {
        return mediaPlayer.duration
    }

    override fun getCurrentPosition(): Int {
        return mediaPlayer.currentPosition
    }

    override fun seekTo(position: Int) {
        mediaPlayer.seekTo(position)
    }

    override fun isPlaying(): Boolean {
        return mediaPlayer.isPlaying
    }

    /**
     * Fixed answers: a buffer percentage of 0, and pausing and seeking in both directions are
     * always allowed.
     */
    override fun getBufferPercentage(): Int {
        return 0
    }

    override fun canPause(): Boolean {
        return true
    }

    override fun canSeekBackward(): Boolean {
        return true
    }

    override fun canSeekForward(): Boolean {
        return true
    }

    override fun getAudioSessionId(): Int {
        return 0
    }

    override fun onPrepared(mp: MediaPlayer?) {
        // Once the player reports it is prepared, the controls are wired to this fragment, so
        // play, pause and seek reach mediaPlayer through the overrides above.
        mediaController.setMediaPlayer(this@AudioPreviewFragment)

        // Posted so the anchor lookup runs after the current work; a fragment detached by then
        // (replaced or closed) shows no controls.
        handler.post {
            mediaController.setAnchorView((activity ?: return@post).findViewById(R.id.linearLayout))
            mediaController.isEnabled = true
            mediaController.show()
        }
    }
}
