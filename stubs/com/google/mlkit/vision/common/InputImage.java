// Stand-in for Google ML Kit's InputImage, which runs only on a device: just the member that the app calls.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class InputImage {

    private final byte[] bytes;

    private InputImage(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Reads the image at uri (file:// or content://) through the context's ContentResolver. */
    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return new InputImage(in.readAllBytes());
        }
    }

    public byte[] getBytes() {
        return bytes;
    }
}
