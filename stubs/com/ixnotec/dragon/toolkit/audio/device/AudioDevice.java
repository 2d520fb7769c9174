// Stand-in for Nuance's Dragon toolkit (com.nuance.dragon.toolkit, renamed in the tree; not served
// by any registry): AudioDevice, the shared microphone the toolkit opens. No toolkit recorder runs
// here, so there is nothing to hold or let go.
package com.ixnotec.dragon.toolkit.audio.device;

public class AudioDevice {
    private static AudioDevice instance;

    public static synchronized AudioDevice getInstance() {
        if (instance == null) {
            instance = new AudioDevice();
        }
        return instance;
    }

    private AudioDevice() {
    }

    public void release() {
    }
}
