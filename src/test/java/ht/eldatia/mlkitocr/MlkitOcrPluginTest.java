/*
 * Checks MlkitOcr through the bridge. recognizeText reads the image file named by path and answers
 * its text. A missing path or an absent file is rejected with a message. echo returns its
 * argument.
 */
package ht.eldatia.mlkitocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ht.eldatia.app.Page;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MlkitOcrPluginTest {

    @Test
    public void readsTheTextOfAnImageFile() throws Exception {
        // The test resource is passed as a plain file-system path rather than a URI.
        String path = new File(getClass().getResource("/hello.png").toURI()).getPath();
        JSONObject result = new Page().resolve("MlkitOcr", "recognizeText", new JSONObject().put("path", path).toString());
        assertEquals("Hello World 42", result.getString("text"));
    }

    @Test
    public void rejectsAMissingPathAndAFileThatIsNotThere() throws Exception {
        Page page = new Page();
        JSONObject noPath = page.call("MlkitOcr", "recognizeText", "{}");
        assertFalse(noPath.getBoolean("success"));
        assertEquals("Missing parameter: path", noPath.getJSONObject("error").getString("message"));

        JSONObject noFile = page.call("MlkitOcr", "recognizeText", "{\"path\":\"file:///no/such/image.png\"}");
        assertFalse(noFile.getBoolean("success"));
        assertTrue(noFile.getJSONObject("error").getString("message").startsWith("Invalid path/URI: "));
    }

    @Test
    public void echoAnswersTheValue() {
        assertEquals("ping", new MlkitOcr().echo("ping"));
    }
}
