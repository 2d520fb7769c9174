/*
 * Holds one semantic interpretation as a JSON result plus version and format strings. The fields
 * are package-private, so package code can set them directly; the Interpretation getters return
 * them unchanged.
 */
package com.ixnotec.speechkit;

import org.json.JSONObject;

class InterpretationResult implements Interpretation {

	JSONObject result;
	String version;
	String format;
	
	/* (non-Javadoc)
	 * @see com.ixnotec.speechkit.Interpretation#getResult()
	 */
	@Override
	public JSONObject getResult() {
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ixnotec.speechkit.Interpretation#getVersion()
	 */
	@Override
	public String getVersion() {
		return version;
	}
	
	/* (non-Javadoc)
	 * @see com.ixnotec.speechkit.Interpretation#getFormat()
	 */
	@Override
	public String getFormat() {
		return format;
	}
	
}
