/*
 * Plain holder for one recognized word's text, timing, spacing flags and confidence.
 */
package com.ixnotec.speechkit;

class WordInfo {
	String text;
	long startTime;
	long endTime;
	boolean noSpaceBefore;
	boolean noSpaceAfter;
	double confidence;
}
