// Stand-in for Nuance SpeechKit 2.x (not served by any registry), under the shrunk name the code writes: Interpretation (an NLU result).
package com.ixnotec.speechkit;

import org.json.JSONObject;

public class Interpretation {
    private final JSONObject result;

    public Interpretation(JSONObject result) {
        this.result = result;
    }

    public JSONObject getResult() {
        return result;
    }

    @Override
    public String toString() {
        return String.valueOf(result);
    }
}
