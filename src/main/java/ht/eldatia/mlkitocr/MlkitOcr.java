/*
 * Returns its argument unchanged after logging it at info level under the tag Echo.
 */
package ht.eldatia.mlkitocr;

import com.getcapacitor.Logger;

public class MlkitOcr {

    public String echo(String value) {
        Logger.info("Echo", value);
        return value;
    }
}
