// Stand-in for the Bing Speech Android SDK (com.microsoft.projectoxford:speechrecognition, not served;
// the SDK's shrunk name a): SpeechClientStatus.
package com.microsoft.bing.speech;

public enum a {
    SecurityFailed(-1910505470),
    LoginFailed(-1910505469),
    Timeout(-1910505468),
    ConnectionFailed(-1910505467),
    NameNotFound(-1910505466),
    InvalidService(-1910505465),
    InvalidProxy(-1910505464),
    BadResponse(-1910505463),
    InternalError(-1910505462),
    AuthenticationError(-1910505461),
    AuthenticationExpired(-1910505460),
    LimitsExceeded(-1910505459),
    AudioOutputFailed(-1910505458),
    MicrophoneInUse(-1910505457),
    MicrophoneUnavailable(-1910505456),
    MicrophoneStatusUnknown(-1910505455),
    InvalidArgument(-2147024809),
    Unknown(-1);

    private final int value;

    a(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static a fromInt(int value) {
        for (a status : values()) {
            if (status.value == value) return status;
        }
        return Unknown;
    }
}
