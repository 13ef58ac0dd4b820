// Stand-in for Google ML Kit's TextRecognizer, which runs only on a device: it hands the image on to Debian's
// Tesseract (`tesseract stdin stdout`, English) on a background thread and answers what Tesseract read.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TextRecognizer {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    TextRecognizer() {}

    public Task<Text> process(InputImage image) {
        return Tasks.call(EXECUTOR, () -> new Text(tesseract(image.getBytes())));
    }

    // Each image gets its own Tesseract process, which has ended by now, so nothing is left to release.
    public void close() {}

    private static String tesseract(byte[] image) throws IOException, InterruptedException {
        Process p = new ProcessBuilder("tesseract", "stdin", "stdout", "-l", "eng")
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(image);
        }
        String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        int code = p.waitFor();
        if (code != 0) {
            throw new IOException("tesseract could not read the image (exit " + code + ")");
        }
        return text;
    }
}
