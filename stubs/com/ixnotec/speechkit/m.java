// Stand-in for Nuance SpeechKit 2.x (not served by any registry), under the shrunk name the code writes: Session. The service is reached over HTTP at the setting nuance.server (system property, this
// machine by default) instead of the NMSP address, which is kept only for its app id.
package com.ixnotec.speechkit;

import android.content.Context;
import android.net.Uri;

public class m {
    final Context context;
    final Uri serverUri;
    final String appKey;

    private m(Context context, Uri serverUri, String appKey) {
        this.context = context;
        this.serverUri = serverUri;
        this.appKey = appKey;
    }

    String server() {
        return System.getProperty("nuance.server", "http://127.0.0.1:18403");
    }

    /** recognize: starts recording and recognising with the options; returns the transaction */
    public n a(n.b options, n.a listener) {
        n transaction = new n(this, options, listener);
        transaction.start();
        return transaction;
    }

    /** Session.Factory */
    public static class a {
        /** session(context, serverUri, appKey) */
        public static m a(Context context, Uri serverUri, String appKey) {
            return new m(context, serverUri, appKey);
        }
    }
}
