/*
 * Adapts the bpush library's Logger interface to Logger2, prefixing each message with "bpush : ".
 * The enabled flag is static, so enable on any instance turns output on or off for every instance.
 */
package com.fenrorex.universal.push.bpush;

import com.bpush.api.Logger;
import com.fenrorex.logger.Logger2;

public class BPushLog implements Logger {

    private static boolean enabled = true;

    @Override
    public void enable(boolean ena) {
        this.enabled = ena;
    }

    @Override
    public void d(String msg, Object... args) {
        if (enabled) {
            Logger2.debug("bpush : " + msg, args);
        }
    }

    @Override
    public void i(String msg, Object... args) {
        if (enabled) {
            Logger2.info("bpush : " + msg, args);
        }
    }

    @Override
    public void w(String msg, Object... args) {
        if (enabled) {
            Logger2.warn("bpush : " + msg, args);
        }
    }

    @Override
    public void e(Throwable e, String msg, Object... args) {
        if (enabled) {
            // Arguments are formatted into the message before the call, because this Logger2.error
            // form takes a throwable and a finished string.
            Logger2.error(e, Logger2.format("bpush : " + msg, args));
        }
    }

}
