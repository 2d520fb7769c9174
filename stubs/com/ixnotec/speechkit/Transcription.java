// Stand-in for Nuance SpeechKit 2.x (not served by any registry), under the name the code writes:
// Transcription (a recognition's text), the interface the tree's TranscriptionResult implements.
package com.ixnotec.speechkit;

public interface Transcription {
    String getText();
}
