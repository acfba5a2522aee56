// Stand-in: pdfium-android's PdfPasswordException (com.shockwave.pdfium; its native renderer cannot load on the JVM).
package com.shockwave.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {
    public PdfPasswordException() {
        super();
    }

    public PdfPasswordException(String detailMessage) {
        super(detailMessage);
    }
}
