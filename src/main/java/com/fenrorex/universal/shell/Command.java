package com.fenrorex.universal.shell;

import java.io.IOException;

/**
 * Shell commands of the device (needs root).
 */
public class Command {

    /** powers the device off through the shell */
    public static void shutdown() {
        try {
            Runtime.getRuntime().exec(new String[]{"su", "-c", "reboot -p"});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
