// Stand-in for Nuance SpeechKit 2.x (not served by any registry), under the shrunk name the code writes: DetectionType.
package com.ixnotec.speechkit;

public enum d {
    None, Short, Long
}
