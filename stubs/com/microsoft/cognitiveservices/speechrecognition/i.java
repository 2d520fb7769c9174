// Stand-in for the Bing Speech Android SDK (com.microsoft.projectoxford:speechrecognition, not served;
// the SDK's shrunk name i): SpeechRecognitionMode.
package com.microsoft.cognitiveservices.speechrecognition;

public enum i {
    ShortPhrase, LongDictation
}
