/*
 * Holds recognized segments in order; getText returns the first segment's text and throws when the
 * list is empty.
 */
package com.ixnotec.speechkit;

import java.util.ArrayList;
import java.util.List;

class TranscriptionResult implements Transcription {
	
	List<Segment> segments = new ArrayList<Segment>();
	public TranscriptionResult() {
	}
	
	@Override
	public String getText() {
		return segments.get(0).getText();
	}
}
