// Stand-in for Nuance SpeechKit 2.x (not served by any registry): DetectionType.
package com.ixnotec.speechkit;

public enum DetectionType {
    None, Short, Long
}
