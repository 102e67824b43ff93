// Stand-in for ML Kit's document scanner. The scanner module is not installed on this host, so
// asking for its start intent fails, as it does on a phone without it; the caller's own fallback
// (the camera) then runs.
package com.google.mlkit.vision.documentscanner;

import android.app.Activity;
import android.content.IntentSender;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GmsDocumentScanning {
    private GmsDocumentScanning() {}

    public static GmsDocumentScanner getClient(GmsDocumentScannerOptions options) {
        return new GmsDocumentScanner();
    }

    public static final class GmsDocumentScanner {
        public Task<IntentSender> getStartScanIntent(Activity activity) {
            return Tasks.forException(new UnsupportedOperationException("document scanner not installed"));
        }
    }
}
