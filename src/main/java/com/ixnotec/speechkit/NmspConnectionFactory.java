/*
 * Turns an nmsp or nmsps URI and a hex app key into a ConnectionManager. createConnection checks
 * the arguments and the URI parts, rejects other schemes with a logged IllegalArgumentException,
 * and picks TLS for nmsps. It then decodes the key with hexToBytes, passes everything to a
 * Connection.Builder, and wraps the built connection with an Android context provider.
 */
package com.ixnotec.speechkit;

import android.content.Context;
import android.net.Uri;

import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.cloud.Connection;
import com.ixnotec.dragon.toolkit.cloud.ConnectionManager;
import com.ixnotec.dragon.toolkit.util.ContextProvider;

class NmspConnectionFactory {

    private static NmspConnectionFactory instance = null;
	
	public static NmspConnectionFactory getInstance() {
		if (instance == null) 
			instance = new NmspConnectionFactory();		
		
		return instance;
	}

	private NmspConnectionFactory() {		
	}
	
	/**
     * Creates a new connection to the specified NMSP server
     * 
     * @param context Application context
     * @param uri Specifies the URI of the backend server: nmsp(s)://[NMAID]@[HOSTNAME]:[PORT] 
     * @param appKey Application key
     * @return Connection manager wrapping the new connection
     */
	public ConnectionManager createConnection(Context context, Uri uri, String appKey) {

		ArgumentChecker.getInstance().check("uri", uri);
        ArgumentChecker.getInstance().check("appKey", appKey);

		// Host, port and user info become the server address and NMAID; Uri.getPort gives -1 when
		// the URI has no port.
		String scheme = uri.getScheme();
		String host = uri.getHost();
		int port = uri.getPort();
		String userInfo = uri.getUserInfo();
		
		ArgumentChecker.getInstance().check("scheme", scheme);
		ArgumentChecker.getInstance().check("host", host);        
		ArgumentChecker.getInstance().check("port", port);
		ArgumentChecker.getInstance().check("nmaid", userInfo);
		
		// Only nmsp and nmsps are accepted, and the error is logged before it is thrown.
		if (!scheme.equals("nmsps") && !scheme.equals("nmsp")) {
			IllegalArgumentException ex = new IllegalArgumentException("scheme must be nmsp:// or nmsps://");
			ErrorLogger.getInstance().logError(NmspConnectionFactory.class, "scheme must be nmsp:// or nmsps://");
			throw ex;
		}
		boolean tls = scheme.equals("nmsps");
		byte[] appKeyBytes = null;
		// An odd-length key makes hexToBytes read past the end of the string; that surfaces here
		// as StringIndexOutOfBoundsException and is rethrown as IllegalArgumentException.
		try {
			appKeyBytes = hexToBytes(appKey);
		}
		catch (StringIndexOutOfBoundsException e) {
			IllegalArgumentException ex = new IllegalArgumentException("Invalid app key");
			ErrorLogger.getInstance().logError(ArgumentChecker.class, "Invalid app key");
			throw ex;
		}
		
		Connection.Builder builder = new Connection.Builder( host, 
				port, userInfo, appKeyBytes,
				AudioType.CODEC_TYPE, AudioType.RECORDER_TYPE, tls);
		
		builder.setSslOptions( false, null, null );

		// Create new connection object from builder and return it wrapped in a connection manager object 
		Connection connection =  builder.build();
		return ConnectionManager.create( ContextProvider.create(context), connection );
		
	}
	
	/**
	 * Decodes two hex characters per byte, high nibble first: "1f" gives (1 << 4) + 15 = 31, and
	 * "ff" gives 255, stored as -1 in a byte. For a length of 3 the loop reaches i = 2 and reads
	 * index 3, which throws.
	 */
	static byte[] hexToBytes(String appKey) {
        int len = appKey.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(appKey.charAt(i), 16) << 4)
                                 + Character.digit(appKey.charAt(i+1), 16));
        }
        return data;
    }

}
