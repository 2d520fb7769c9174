/*
 * List of word entries for one phrase or transcription, with its full text and confidence.
 */
package com.ixnotec.speechkit;

import java.util.ArrayList;

class TranscriptionSegment extends  ArrayList<Object> implements Segment {
	
	String text;
	double confidence;
	
	@Override
	public String getText() {
		return text;
	}
	public double getConfidence() {
		return confidence; 
	}
}
