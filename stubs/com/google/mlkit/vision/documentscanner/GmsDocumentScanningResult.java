// Stand-in for ML Kit's scan result: the pages' image URIs that the scanner activity returned.
package com.google.mlkit.vision.documentscanner;

import android.content.Intent;
import android.net.Uri;
import java.util.ArrayList;
import java.util.List;

public final class GmsDocumentScanningResult {
    private final List<Page> pages;

    private GmsDocumentScanningResult(List<Page> pages) { this.pages = pages; }

    public List<Page> getPages() { return pages; }

    /** The pages come back as the intent's clip data (one URI a page), or null when there are none. */
    public static GmsDocumentScanningResult fromActivityResultIntent(Intent data) {
        if (data == null || data.getClipData() == null) return null;
        List<Page> paginas = new ArrayList<>();
        for (int i = 0; i < data.getClipData().getItemCount(); i++) paginas.add(new Page(data.getClipData().getItemAt(i).getUri()));
        return new GmsDocumentScanningResult(paginas);
    }

    public static final class Page {
        private final Uri imageUri;
        Page(Uri imageUri) { this.imageUri = imageUri; }
        public Uri getImageUri() { return imageUri; }
    }
}
