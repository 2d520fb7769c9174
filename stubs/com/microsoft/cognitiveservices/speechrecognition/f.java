// Stand-in for the Bing Speech Android SDK (com.microsoft.projectoxford:speechrecognition, not served;
// the SDK's shrunk name f): RecognitionStatus.
package com.microsoft.cognitiveservices.speechrecognition;

public enum f {
    None, Intermediate, RecognitionSuccess, NoMatch, InitialSilenceTimeout, BabbleTimeout,
    HotWordMaximumTime, Cancelled, RecognitionError, DictationEndSilenceTimeout, EndOfDictation;

    public int getValue() {
        return ordinal();
    }
}
