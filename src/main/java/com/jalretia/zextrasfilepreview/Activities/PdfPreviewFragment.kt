/*
 * Renders a local PDF file with the PDFView from the barteksc viewer library. The path comes in
 * through the arguments Bundle set by newInstance, is copied to a field in onAttach, and is used
 * in onCreateView to set up and load the view.
 */
package com.jalretia.zextrasfilepreview.Activities

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.github.barteksc.pdfviewer.PDFView
import com.jalretia.zextrasfilepreview.R
import java.io.File

class PdfPreviewFragment : Fragment() {
    private var filePath = ""

    companion object {
        @JvmStatic
        fun newInstance(filePath: String) =
            PdfPreviewFragment().apply {
                val args = Bundle()
                args.putString("filePath", filePath)

                arguments = args
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        this@PdfPreviewFragment.arguments?.getString("filePath")?.let {
            filePath = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_pdf_preview, container, false)

        val file = File(filePath)

        // A missing file leaves the PDFView blank. Otherwise the document loads with swipe paging
        // and automatic spacing between pages.
        if(file.exists()) {
            view.findViewById<PDFView>(R.id.pdfView)
                .fromFile(file)
                .enableSwipe(true)
                .autoSpacing(true)
                .load()
        }

        return view
    }
}
