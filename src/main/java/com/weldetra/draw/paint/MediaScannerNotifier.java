/*
 * Asks the system media scanner to index the PNG that OutputScreen wrote at saveDir plus fileName.
 * It connects on construction, scans once connected and disconnects when the scan completes.
 */
package com.weldetra.draw.paint;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {

    final OutputScreen screen;
    private MediaScannerConnection scanner;

    MediaScannerNotifier(OutputScreen screen) {
        this.screen = screen;
        scanner = new MediaScannerConnection(screen.getApplicationContext(), this);
        scanner.connect();
    }

    @Override
    public final void onMediaScannerConnected() {
        scanner.scanFile(screen.saveDir + screen.fileName, "image/png");
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        scanner.disconnect();
    }
}
