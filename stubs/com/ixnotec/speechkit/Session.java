// Stand-in for Nuance SpeechKit 2.x (not served by any registry): Session. The service is reached over HTTP at the setting nuance.server (system property, this
// machine by default) instead of the NMSP address, which is kept only for its app id.
package com.ixnotec.speechkit;

import android.content.Context;
import android.net.Uri;

public class Session {
    final Context context;
    final Uri serverUri;
    final String appKey;

    private Session(Context context, Uri serverUri, String appKey) {
        this.context = context;
        this.serverUri = serverUri;
        this.appKey = appKey;
    }

    String server() {
        return System.getProperty("nuance.server", "http://127.0.0.1:18403");
    }

    /** Starts recording and recognising with the options; returns the transaction. */
    public Transaction recognize(Transaction.Options options, Transaction.Listener listener) {
        Transaction transaction = new Transaction(this, options, listener);
        transaction.start();
        return transaction;
    }

    public static class Factory {
        public static Session session(Context context, Uri serverUri, String appKey) {
            return new Session(context, serverUri, appKey);
        }
    }
}
