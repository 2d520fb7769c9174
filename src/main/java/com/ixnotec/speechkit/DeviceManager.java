/*
 * Singleton that keeps a reference count; release decrements it and, when recording is set and the
 * count reaches zero, releases the shared AudioDevice.
 */
package com.ixnotec.speechkit;

import com.ixnotec.dragon.toolkit.audio.device.AudioDevice;

class DeviceManager {
	
	@SuppressWarnings({"unused"})
	private static String tag = "DeviceManager"; 
	private static DeviceManager instance = null;
	private int refCount = 0;
	private boolean recording;
	
	public static DeviceManager getInstance() {
		if (instance == null) {
			instance = new DeviceManager();
		}		
		return instance;
	}

	private DeviceManager() {
	}
	
	public void release() {
		
		refCount--;

		if (recording) {
			if (refCount == 0) {					
				AudioDevice.getInstance().release();
			}
		}
			
	}
	
}
