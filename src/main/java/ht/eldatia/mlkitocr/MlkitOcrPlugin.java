/*
 * Reads text from an image with the on-device ML Kit Latin recognizer and resolves with that text.
 * It rejects when the path is missing or blank, the image cannot load, or recognition fails.
 */
package ht.eldatia.mlkitocr;

import android.net.Uri;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

@CapacitorPlugin(name = "MlkitOcr")
public class MlkitOcrPlugin extends Plugin {

    @PluginMethod
    public void recognizeText(PluginCall call) {
        String path = call.getString("path");
        if (path == null || path.trim().isEmpty()) {
            call.reject("Missing parameter: path");
            return;
        }

        try {
            Uri uri;
            // Supports file paths (file://) and content URIs (content://)
            if (path.startsWith("content://") || path.startsWith("file://")) {
                uri = Uri.parse(path);
            } else {
                uri = Uri.parse("file://" + path);
            }

            // Load errors, such as an unreadable file, are thrown here and rejected by the catch
            // as an invalid path.
            InputImage image = InputImage.fromFilePath(getContext(), uri);

            TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
            // Recognition runs asynchronously, so the call is settled later in a listener. The
            // recognizer is closed on completion, whatever the outcome.
            recognizer.process(image)
                    .addOnSuccessListener(result -> {
                        JSObject ret = new JSObject();
                        // A null result text is sent as an empty string.
                        ret.put("text", result.getText() == null ? "" : result.getText());
                        call.resolve(ret);
                    })
                    .addOnFailureListener(e -> call.reject("OCR failed: " + e.getMessage(), e))
                    .addOnCompleteListener(task -> recognizer.close());
        } catch (Exception e) {
            call.reject("Invalid path/URI: " + e.getMessage(), e);
        }
    }
}
