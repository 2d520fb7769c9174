// Stand-in for Nuance SpeechKit 2.x (not served by any registry), under the name the code writes:
// Interpretation (an NLU result), the interface the tree's InterpretationResult implements.
package com.ixnotec.speechkit;

import org.json.JSONObject;

public interface Interpretation {
    JSONObject getResult();

    String getVersion();

    String getFormat();
}
