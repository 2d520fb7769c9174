// Stand-in for Nuance SpeechKit 2.x (not served by any registry), under the name the code writes:
// Segment (one phrase of a transcription), the interface the tree's TranscriptionSegment implements.
package com.ixnotec.speechkit;

public interface Segment {
    String getText();
}
