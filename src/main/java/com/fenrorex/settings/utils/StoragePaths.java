/*
 * Fixes the folder layout of subdirectories under Constant.ROOT_PATH + "/tpen/" and returns file
 * sizes, which are the file's length or 0 when the file is missing.
 */
package com.fenrorex.settings.utils;

import android.media.MediaScannerConnection;
import android.util.Log;

import com.fenrorex.universal.common.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class StoragePaths {
	
	private static String rootDir = Constant.ROOT_PATH + "/tpen/";

	private static String pcmDir = rootDir + "pcm/";
	
	private static String ttsDir = rootDir + "tts/";

	public static String voiceDir = rootDir + "voice/";

	public static String convDir = rootDir + "conv/";

	private static String documentDir = rootDir + "document/";
	
	private static String tempDir = rootDir + "temp/";
	
	static MediaScannerConnection scanner = null;

	/**
	 * 取文件大小
	 */
	public static long getFileSize(File file) throws IOException {
		long size = 0;
		// A missing file returns 0 and only logs an error.
		if (file.exists()) {
			// Opening the stream throws IOException if the file cannot be read, even though the
			// size comes from file.length().
			FileInputStream stream = new FileInputStream(file);
			try {
				size = file.length();
			} finally {
				// The finally block closes the stream on every path.
				stream.close();
			}
		} else {
			Log.e("获取文件大小", "文件不存在!");

		}
		return size;
	}

    
	}
