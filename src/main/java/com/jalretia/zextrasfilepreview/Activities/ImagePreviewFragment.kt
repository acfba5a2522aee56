/*
 * Shows a local image file in a PhotoView, which lets the user zoom the picture. The path is
 * passed from newInstance in the arguments Bundle, copied to a field in onAttach, and read in
 * onCreateView to start the load.
 */
package com.jalretia.zextrasfilepreview.Activities

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.jalretia.zextrasfilepreview.R
import java.io.File

class ImagePreviewFragment : Fragment() {
    private var filePath = ""

    companion object {
        @JvmStatic
        fun newInstance(filePath: String) =
            ImagePreviewFragment().apply {
                val args = Bundle()
                args.putString("filePath", filePath)

                arguments = args
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        this@ImagePreviewFragment.arguments?.getString("filePath")?.let {
            filePath = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_image_preview, container, false)

        val file = File(filePath)
        val photoView = view.findViewById<PhotoView>(R.id.photo_view)

        // If the file does not exist, nothing is loaded and the PhotoView stays empty.
        // Glide.with(this) ties the request to this fragment's lifecycle.
        if(file.exists()) Glide.with(this).load(file).into(photoView)

        return view
    }
}
