// Stand-in: pdfium-android's PdfiumCore (com.shockwave.pdfium), whose native pdfium libraries are
// built for Android only and cannot load on the JVM. It reads the page count and page sizes from the
// file and renders every page as a blank white page.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;
import android.view.Surface;

import com.shockwave.pdfium.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])([^>]*)");
    private static final Pattern MEDIA_BOX =
        Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    private final int mCurrentDpi;

    public PdfiumCore(Context ctx) {
        mCurrentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            PdfDocument document = newDocument(out.toByteArray(), password);
            return document;
        }
    }

    public PdfDocument newDocument(byte[] data) throws IOException {
        return newDocument(data, null);
    }

    /** Finds each page object and its MediaBox (612 x 792 points when it has none). */
    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        // The password is never read, so an encrypted file raises no PdfPasswordException here,
        // unlike pdfium-android, which throws one for a missing or wrong password.
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("File not in PDF format or corrupted.");
        PdfDocument document = new PdfDocument();
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            Matcher box = MEDIA_BOX.matcher(page.group(1));
            float width = 612f;
            float height = 792f;
            if (box.find()) {
                width = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
                height = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
            }
            document.pageSizes.add(new float[] {width, height});
        }
        if (document.pageSizes.isEmpty()) throw new IOException("File not in PDF format or corrupted.");
        return document;
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.size();
    }

    /**
     * Returns the index and opens nothing, where pdfium-android loads the page and returns its
     * native pointer.
     */
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public long[] openPage(PdfDocument doc, int fromIndex, int toIndex) {
        long[] pages = new long[Math.max(0, toIndex - fromIndex + 1)];
        for (int i = 0; i < pages.length; i++) pages[i] = fromIndex + i;
        return pages;
    }

    public int getPageWidth(PdfDocument doc, int index) {
        return getPageSize(doc, index).getWidth();
    }

    public int getPageHeight(PdfDocument doc, int index) {
        return getPageSize(doc, index).getHeight();
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        return doc.hasPage(index) ? (int) doc.pageSizes.get(index)[0] : 0;
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return doc.hasPage(index) ? (int) doc.pageSizes.get(index)[1] : 0;
    }

    /** The page size in pixels at the screen's density, as pdfium gives it. */
    public Size getPageSize(PdfDocument doc, int index) {
        if (!doc.hasPage(index)) return new Size(0, 0);
        float[] points = doc.pageSizes.get(index);
        return new Size(Math.round(points[0] * mCurrentDpi / 72f), Math.round(points[1] * mCurrentDpi / 72f));
    }

    /**
     * Leaves the surface untouched, unlike pdfium-android, which renders the page into it.
     */
    public void renderPage(PdfDocument doc, Surface surface, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
    }

    public void renderPage(PdfDocument doc, Surface surface, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY, boolean renderAnnot) {
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, drawSizeX, drawSizeY, false);
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    public void closeDocument(PdfDocument doc) {
        doc.pageSizes.clear();
    }

    /**
     * Always an empty Meta, where pdfium-android reads the document's metadata.
     */
    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    /**
     * No bookmarks here, and no links below, where pdfium-android reads both from the file.
     */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return new ArrayList<>();
    }

    /**
     * The rotate argument is ignored, where pdfium-android applies it.
     */
    public Point mapPageCoordsToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY, int rotate, double pageX, double pageY) {
        float[] points = doc.hasPage(pageIndex) ? doc.pageSizes.get(pageIndex) : new float[] {1f, 1f};
        int x = startX + (int) (pageX * sizeX / points[0]);
        int y = startY + (int) ((points[1] - pageY) * sizeY / points[1]);
        return new Point(x, y);
    }

    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY, int rotate, RectF coords) {
        Point leftTop = mapPageCoordsToDevice(doc, pageIndex, startX, startY, sizeX, sizeY, rotate, coords.left, coords.top);
        Point rightBottom = mapPageCoordsToDevice(doc, pageIndex, startX, startY, sizeX, sizeY, rotate, coords.right, coords.bottom);
        return new RectF(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);
    }
}
