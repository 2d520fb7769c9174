// Stand-in for Nuance's Dragon toolkit (com.nuance.dragon.toolkit, renamed in the tree; not served
// by any registry): ConnectionManager, a connection's settings with the context it runs in.
package com.ixnotec.dragon.toolkit.cloud;

import com.ixnotec.dragon.toolkit.util.ContextProvider;

public class ConnectionManager {
    public final ContextProvider contextProvider;
    public final Connection connection;

    private ConnectionManager(ContextProvider contextProvider, Connection connection) {
        this.contextProvider = contextProvider;
        this.connection = connection;
    }

    public static ConnectionManager create(ContextProvider contextProvider, Connection connection) {
        return new ConnectionManager(contextProvider, connection);
    }
}
