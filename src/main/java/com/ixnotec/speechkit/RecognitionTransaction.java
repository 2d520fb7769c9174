/*
 * Runs one recognition exchange from audio capture to delivered results. The constructor picks a
 * recorder or supplied audio source, feeds it into an energy pipe, builds the request, and then
 * either plays the start earcon or starts recording at once; when that earcon finishes,
 * onFinishedPlaying starts recording instead. startRecording chains the energy pipe, end-pointer
 * and speech-detection pipe, and onStartOfSpeech hands that last pipe to CloudRecognizer, so it
 * must come after startRecording. Responses and errors return through onResult and onError, which
 * stop recording, play prompts and notify the Transaction.Listener; the recording and retryable
 * flags are shared by these callbacks.
 */
package com.ixnotec.speechkit;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioEnergyListener;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;
import com.ixnotec.dragon.toolkit.audio.pipes.AudioEnergyPipe;
import com.ixnotec.dragon.toolkit.audio.pipes.EndPointerPipe;
import com.ixnotec.dragon.toolkit.audio.pipes.SpeechDetectionPipe;
import com.ixnotec.dragon.toolkit.audio.sources.AudioSource;
import com.ixnotec.dragon.toolkit.audio.sources.RecorderSource;
import com.ixnotec.dragon.toolkit.cloud.DictionaryParam;
import com.ixnotec.dragon.toolkit.cloud.recognizer.CloudRecognizer;
import com.ixnotec.dragon.toolkit.cloud.recognizer.RecognitionError;
import com.ixnotec.dragon.toolkit.cloud.recognizer.RecognitionRequest;
import com.ixnotec.dragon.toolkit.cloud.recognizer.RecognitionResponse;
import com.ixnotec.dragon.toolkit.data.model.types.BytesData;
import com.ixnotec.dragon.toolkit.data.model.types.Dictionary;
import com.ixnotec.dragon.toolkit.data.model.types.Sequence;
import com.ixnotec.dragon.toolkit.data.model.types.StringData;
import com.ixnotec.dragon.toolkit.log.core.Logger;
import com.ixnotec.dragon.toolkit.recognition.results.BinaryResult;
import com.ixnotec.dragon.toolkit.recognition.results.BinaryResultParser;
import com.ixnotec.dragon.toolkit.recognition.results.Phrase;
import com.ixnotec.dragon.toolkit.recognition.results.Word;
import com.ixnotec.speechkit.nlu.exception.InterpretationException;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class RecognitionTransaction implements CloudRecognizer.Listener, SpeechDetectionListener,  AudioSource.Listener<AudioChunk>, AudioEnergyListener, AudioPlayer.Listener, Transaction {

    private static String logTag = "RecogTransaction";
	    
	private String contextTag;
	private JSONObject appServerData;
			
	// Recording resources
	private AudioSource<AudioChunk> audioSource;
	private SpeechDetectionPipe audioPipeline;
	private AudioEnergyPipe audioSink;
	private EndPointerPipe speechDetector;
	/**
	 * Silence settings passed to EndPointerPipe as its endpoint mode: 25 for Short detection, and
	 * 50 for Long or any other mode.
	 */
	private final int shortSilenceMs = 25;
	private final int longSilenceMs = 50;
	/**
	 * Passed to RecognitionRequest as its timeout.
	 */
	private final int timeoutMs = 60000;

	// Request resources
	private CloudRecognizer connection;
	private RecognitionRequest request;
	
	private SessionConfig config;
	/**
	 * Cleared by startRecording when detection is neither Short nor Long; onEndOfSpeech then
	 * leaves recording running.
	 */
	private boolean endpointingEnabled;	
	private Transaction.Options options;
	private ResultInterpreter interpreter;
	private Transaction.Listener recognitionListener;
	private AudioPlayer.Listener playbackListener;

	/**
	 * Latest energy level reported by onEnergyLevel and returned by getAudioLevel.
	 */
	private float audioLevel;
	/**
	 * Set in startRecording and onStarted, and cleared in onStopped and onStartFailed; the result
	 * and error callbacks check it before calling stopRecording.
	 */
	private boolean recording;
	/**
	 * Set when the server reports error code 0 and never cleared in this class. It selects the
	 * retry prompt over the error prompt and suppresses the stop prompt.
	 */
	private boolean retryable;

	/**
	 * Prompt player, created on demand and dropped after each prompt finishes; it is only created
	 * or released while holding lock.
	 */
	private PromptPlayer player = null;
	private Object lock = new Object();
	
    /**
     * Does full setup so it will be ready to recognize
     * 
     * @param config Session configuration providing the connection
     * @param options Recognizer options
     * @param recognitionListener Interface that will be notified of various stages of recognition
     * @param contextTag String supplied to NLU algorithms (set to null for dictation)
     * @param appServerData JSON sent as application server data
     * @param optionalAudioFile Optional audio to recognize instead of recording
     * @throws TransactionException
     */
	RecognitionTransaction( 
			SessionConfig config,
			Transaction.Options options,
			Transaction.Listener recognitionListener,
			String contextTag,
			JSONObject appServerData,
			Audio optionalAudioFile) throws TransactionException 
	{
	
		this.config = config;
		// The recognizer uses the session's ConnectionManager, but the request is not sent until
		// onStartOfSpeech.
		this.connection = new CloudRecognizer(config.getConnectionManager());
		this.recognitionListener = recognitionListener;
		this.contextTag = contextTag;
		this.appServerData = appServerData;

		audioLevel = 0;
		recording = false;
		retryable = false;
		endpointingEnabled = true;
		interpreter = new ResultInterpreter();
		this.options = options;

		// With no audio file, audio is captured live from the recorder; otherwise the supplied
		// audio provides its own source.
		if (optionalAudioFile == null) {
			// Create a new audio source with the Dragon library
			audioSource = new RecorderSource(AudioType.RECORDER_TYPE);
		}
		else {
			// Try to open the specified audio file for use with the recognizer
			try {			
				audioSource = optionalAudioFile.createSource();
			}
			catch (FileNotFoundException e) {
				Logger.error(this, "Could not load Audio file for recognition");			
				playErrorPrompt();
				if (this.recognitionListener != null) {
					this.recognitionListener.onError(this, "Could not load Audio file for recognition",
												  new ClientException(e.getMessage()));
				}
				// Returning here leaves audioSink and request null and never starts recording; the
				// listener has already been told of the failure.
				return;
			}
		}
		
		// Create a new audio sink with the Dragon library
		audioSink = new AudioEnergyPipe(this);	
		
		// Attach the audio sink to the audio source
		audioSink.connectAudioSource(audioSource);
				
		// Create a recognition request based on the specified options
		request = buildRequest(options);			

		// Play the start prompt if one was specified, otherwise start recording
		if (options.getStartEarcon() != null) {
			// Recording waits for the earcon: onFinishedPlaying calls startRecording when the
			// finished audio is this same start earcon object.
			playStartPrompt();
		} else {
			startRecording();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	private void startRecording() {
		// The flag is raised before the source reports onStarted, so a response or error that
		// arrives in between still stops recording.
		recording = true;
		
		audioSource.startRecording(this);
		int endpointMode;
		
		// Detection maps to an endpoint mode: Short gives 25, Long gives 50, and any other value
		// gives 50 with endpointing disabled.
		DetectionType detectionMode = options.getDetection();
		
		if (detectionMode == DetectionType.Short) {	
			endpointMode = shortSilenceMs;			
		}
		else {
			if (detectionMode == DetectionType.Long) {
				endpointMode = longSilenceMs;			
			} else {
				endpointMode = longSilenceMs;
				endpointingEnabled = false;
			}
		}
	
		speechDetector = new EndPointerPipe( 1,
				0,
				50,
				15,
				7,
				0,
				endpointMode,
				5,
				35);
	
		// The speech-detection pipe reports to this object as SpeechDetectionListener, and it is
		// the stream handed to the recognizer in onStartOfSpeech.
		audioPipeline = new SpeechDetectionPipe(this);		
		// Chain order is source, energy pipe, end-pointer, then speech-detection pipe; each
		// connect attaches a stage to the one before it.
		speechDetector.connectAudioSource(audioSink);		
		audioPipeline.connectAudioSource(speechDetector);	
	}

	
	// Audio callbacks
	@Override
	public float getAudioLevel() {
		return audioLevel;
	}

	@Override
	public void stopRecording() {
		// This does not clear recording itself; that happens in onStopped. The DeviceManager
		// reference is released here.
		audioSource.stopRecording();
		DeviceManager.getInstance().release();
	}
	
	
	@Override
	public void onResult(RecognitionResponse recognitionResponse) {
				
		// Each response is handled in order: transcription, interpretation, app server results,
		// and finally end-of-transaction handling if the response is final.
		Dictionary mapResponse = recognitionResponse.getContent();

		// parseResult yields null for response types other than binary or text results, so no
		// onRecognition is sent for them.
		Transcription parsedResults = parseResult(recognitionResponse);
		if ((parsedResults != null) && (recognitionListener != null)) {
			recognitionListener.onRecognition(this, parsedResults);
		}

		Interpretation semanticResult = null;
		try {
			semanticResult = interpreter.parseInterpretation(mapResponse);
		} catch (InterpretationException e) {
			// On an interpretation failure the method returns here, so app server results are
			// skipped; a final response still stops recording.
			if (!recognitionResponse.isFinal()) {
				Logger.error(this, "Intepretation error on a response which is not the final response.");
			} else if (recording) {
				stopRecording();
			}
			playErrorPrompt();
			if (recognitionListener != null) {
				recognitionListener.onError(this, "Check your request parameters", new ClientException(e.getMessage()));
			}
			return;
		}
		
		if ((semanticResult != null) && (recognitionListener != null)) {
			recognitionListener.onInterpretation(this, semanticResult);
		}
				
		// App server results are reported even when no interpretation was found.
		JSONObject appServerResults = interpreter.parseAppServerResults(mapResponse);
		if ((appServerResults != null) && (recognitionListener != null)) {
			recognitionListener.onServiceResponse(this, appServerResults);
		}
				
		// Only a final response ends the transaction. An empty_final_response type becomes an
		// error carrying codes 1 and 2, and any other final response reports success with no text.
		if (recognitionResponse.isFinal()) {
			if (recording) {
				stopRecording();
			}			
			if (recognitionListener != null) {
				// If the final response is empty then the transcription is empty
				if (recognitionResponse.getType().equals("empty_final_response"))
					recognitionListener.onError(this, "Sorry, speech not recognized. Please try again.",
								new TransactionException("Sorry, speech not recognized. Please try again.", 1, 2));
				else {	
					recognitionListener.onSuccess(this,(String)null);
				}
			}
		}
	}

	@Override
	public void onError(RecognitionError connectionError) {	
		if (recognitionListener != null) {					
			// Defaults for non-server errors are code 4, an empty user message and a generic
			// network hint.
			int errorCode = 4;
			// The status code becomes the second TransactionException argument for every error
			// type.
			int noPower = connectionError.getDetails().getStatusCode();
			String errorMsgToUser = "";
			String errorMessage = "Verify network connection and that your parameters are set properly";

			// Only type 0 carries server details. Its error code replaces 4, code 0 marks the
			// error retryable, and the server's error text and suggestion replace the defaults
			// when present. For example, type 0 with code 0 and text "busy" gives the retry prompt
			// and TransactionException("busy", status, 0).
			switch (connectionError.getType()) {
			case 0:
				errorCode = connectionError.getDetails().getErrorCode();
				switch (errorCode) {						
				case  0: // Error code 0 allows a retry
					retryable = true;
					break;
				}
				String serverErrorMsg = connectionError.getDetails().getErrorText();				
				if (serverErrorMsg != null) {
					errorMsgToUser = serverErrorMsg;					
				}					
				String serverMsg = connectionError.getDetails().getSuggestion();				
				if (serverMsg != null) {
					errorMessage = serverMsg;
				}					
				break;
			}

			// If recording stop the recording
			if (recording) {
				stopRecording();
			}	

			// Play the correct prompt
			if (retryable) {
				playRetryPrompt();
			} else {
				playErrorPrompt();
			}

			// Notify listener of error
			recognitionListener.onError(this, errorMessage, new TransactionException(errorMsgToUser, noPower, errorCode));
		}
	}

	/**
	 * Server messages are ignored.
	 */
	@Override
	public void onMessage(String message) {
		
	}
	
	@Override
	public void onStarted(AudioSource<AudioChunk> audioSource) {		
		recording = true;
		if (recognitionListener != null) {
			recognitionListener.onStartedRecording(this);
		}
	}

	@Override
	public void onStopped(AudioSource<AudioChunk> audioSource) {
		recording = false;
		playStopPrompt();
		if (recognitionListener != null) {
			recognitionListener.onFinishedRecording(this);
		}
	}

	@Override
	public void onStartFailed(AudioSource<AudioChunk> audioSource) {
		// A recorder start failure is reported as a RecorderException after the error prompt
		// plays.
		recording = false;
		playErrorPrompt();
		if (recognitionListener != null) {
			recognitionListener.onError(this,"Try restarting the recorder",new RecorderException("Recorder failed to start!"));
		}
	}

	/**
	 * Builds the recognition request from the specified options
	 * 
	 * @param options Recognizer options
	 * @return Request object to be supplied to backend
	 * @throws TransactionException if no recognition type is set for dictation
	 */
	private RecognitionRequest buildRequest(
			Transaction.Options options) 
	throws TransactionException {
		
		// Dictation (no context tag) uses NCS_ASR_CMD and requires a recognition type; NLU uses
		// NDSP_ASR_APP_CMD with the context tag.
		Dictionary params = new Dictionary();
		String cmdType;
	
		if (contextTag == null) {			
			RecognitionType dictationType = options.getRecognitionType();			
			if (dictationType == null) {
				throw new TransactionException("Missing RecognitionType option");
			}
			cmdType = "NCS_ASR_CMD";
			
			params.put("dictation_type", dictationType.toString());		
			
		} else {			
			// Set the cloud command to NLU with the specified context tag
			cmdType = "NDSP_ASR_APP_CMD";
						
			// Make sure app server data is sent
			if (appServerData == null) {
				// An empty object still makes buildParams send an appserver_data entry for NLU
				// requests.
				appServerData = new JSONObject();
			}					
			params.put( "context_tag", contextTag);		
		}
			
		// Set the subscriber id
		if (options.getSubscriberId() != null) {
			params.put("subscriber_id", options.getSubscriberId());
		}
		
		// Set the transaction message parameters
		params.put("dictation_language", options.getLanguage().toString());
	
		// Set the SpeechKit client version		
		String buildStamp = "SpeechKit " + "2.2.4";		
		params.put("nmt_version_build", buildStamp);
	
		// Create the recognition request
		RecognitionRequest newRequest = new RecognitionRequest(cmdType, params, "AUDIO_INFO", timeoutMs );		
		
		// Add the request info segment to the transaction
		newRequest.addParam(new DictionaryParam("REQUEST_INFO", 
				buildParams(options)));
		
		return newRequest;
	}
	
	/**
	 * Builds the REQUEST_INFO dictionary attached to the request. It reads contextTag and
	 * appServerData, so for NLU it relies on buildRequest having created appServerData first.
	 */
	protected Dictionary buildParams(Transaction.Options options) {
		
		Dictionary params = new Dictionary();
		
		params.put("start", 0);
		params.put("end", 0);
		params.put("text", "");
		
		if (contextTag == null) {			
			// Binary results are requested for dictation only
			params.put("binary_results", 1);
		}
		if (appServerData != null) {
			// Copy the app server data into a dictionary
			Dictionary appData = new Dictionary();
			Iterator<String> it = appServerData.keys();
			while (it.hasNext()) {
				String key = it.next();
				try {
					// Values are sent as strings. Non-string values are converted to their
					// string form by getString.
					appData.put(key, new StringData(
									appServerData.getString(key)));
				} catch (JSONException e) {
					// A key whose value cannot be read is logged and left out, while the remaining
					// keys are still copied.
					ThrowableExtension.printStackTrace(e);
				}
			}

			params.put( "appserver_data", appData);
		}
	
		// Partial results are requested for any delivery mode except FINAL; a null mode means
		// final results only.
		ResultDelivery partialResults = options.getResultDelivery();
		if ((partialResults != null) && (partialResults != ResultDelivery.FINAL)) {
			// Request partial recognition results
			params.put("intermediate_response_mode", "NoUtteranceDetectionWithPartialRecognition");
		}
	
		// Each grammar adds its data object to grammar_list, and the entry is sent only when a
		// grammar list is set.
		List<Grammar> grammars = options.getGrammars();
		if ((grammars != null)) {
			// Add the grammars
			Sequence listOfGrammars = new Sequence();
			for (Grammar grammar: grammars) {
				listOfGrammars.add(grammar.getData());
			}
			params.put("grammar_list", listOfGrammars);
		}
		
		// Send a default contacts checksum
		Sequence clientChecksums = new Sequence();
		Dictionary checksum = new Dictionary();
		checksum.put("id", "name");
		checksum.put("type", "contacts");
		checksum.put("checksum", "0"); 
		
		clientChecksums.add(checksum);
		// Set the checksums
		params.put( "checksum_list", clientChecksums );
		
		return params;
	}

	/**
	 * Picks the parser by response type; a binary result without a transcription element, or any
	 * other type, gives null.
	 */
	private Transcription parseResult(RecognitionResponse recognitionResponse) {

		Transcription result = null;
		if (recognitionResponse != null) {

			Dictionary body = recognitionResponse.getContent();
			String action = recognitionResponse.getType();
			if (action.equals("rec_binary_results")) {
				BytesData transcriptionElement = (BytesData) body.get("transcription");
				if (transcriptionElement != null) {
					result = parseBinaryResults(transcriptionElement.value);
				}
			} else if (action.equals("rec_text_results")) {						
				result = parseTextResults(body);
			}
		}
		return result;
	}
	
	private Transcription parseBinaryResults(byte[] results) {
		// Produces one segment per phrase and one WordInfo per word, keeping timing, spacing flags
		// and confidence; returns null if the parser returns null.
		BinaryResult transcription  = BinaryResultParser.parse(results);
		TranscriptionResult finalResults=null;
		if (transcription != null) {
			finalResults = new TranscriptionResult();
			for (int numPhrases = 0; numPhrases < transcription.getPhraseCount(); numPhrases++) {
				Phrase phraseInfo = transcription.getPhrase(numPhrases);
				TranscriptionSegment segment = new TranscriptionSegment();
				for (int numWords = 0; numWords < phraseInfo.getWordCount(); numWords++) {
					Word word = phraseInfo.getWord(numWords);
					WordInfo w = new WordInfo();
					w.text = word.getText();
					w.startTime = word.getStartTime();
					w.endTime = word.getEndTime();
					w.noSpaceBefore = word.hasNoSpaceBefore();
					w.noSpaceAfter = word.hasNoSpaceAfter();
					w.confidence = word.getConfidence();
					segment.add(w);
				}
				segment.text = phraseInfo.toString();
				segment.confidence = phraseInfo.getConfidence();
				finalResults.segments.add(segment);
			}
		}
		return finalResults;
	}

	private Transcription parseTextResults(Dictionary response) {
				
		// All three parallel sequences must be present, and entry i of transcriptions, words and
		// confidences describes the same alternative. If any sequence is missing, that is logged
		// and null is returned.
		Sequence transcriptions = response.getSequence("transcriptions");
		if (transcriptions == null) {
			Log.e(logTag, "Missing transcriptions from recognition result.");
			return null;
		}

		Sequence words = response.getSequence("words");
		if (words == null) {
			Log.e(logTag, "Missing words from recognition result.");
			return null;
		}

		Sequence confidences = response.getSequence("confidences");
		if (confidences == null) {
			Log.e(logTag, "Missing confidences from recognition result.");
			return null;
		}

		TranscriptionResult finalResults = new TranscriptionResult();
		int transcriptionsCount = transcriptions.size();
		List<Segment> allSegments = new ArrayList<Segment>();
		for (int index = 0; index < transcriptionsCount; index++) {
			Sequence wordsForAllTranscriptions = words.getSequence(index);
			List<WordInfo> wordsForSingleTranscription = new ArrayList<WordInfo>();					
			int nWords = wordsForAllTranscriptions.size();
			for (int i = 0; i < nWords; i++) {
				Dictionary wordForSingleTranscription = wordsForAllTranscriptions.getDictionary(i);
				WordInfo wordInfo = new WordInfo();

				String wName = wordForSingleTranscription.getString("word").value;
				// The regex matches a literal backslash followed by an asterisk, so
				// "hello\*no-space-after" gives the text "hello" with noSpaceAfter set; other
				// suffixes are ignored.
				String[] wNameSegs = wName.split("\\\\\\*");
				wordInfo.text = wNameSegs[0];
				if (wNameSegs.length > 1) {
					String suffix = wNameSegs[1];
					if (suffix.equals("no-space-before")) {
						wordInfo.noSpaceBefore = true;
					} else if (suffix.equals("no-space-after")) {
						wordInfo.noSpaceAfter = true;
					}
				}
				String cStr = wordForSingleTranscription.getString("confidence").value;
				// Word confidence is multiplied by 100, so "0.87" becomes about 87; segment
				// confidence below is kept unscaled.
				wordInfo.confidence = Float.parseFloat(cStr) * 100;
				wordsForSingleTranscription.add(wordInfo);
			}
			TranscriptionSegment segment = new TranscriptionSegment();
			segment.text = transcriptions.getString(index).value;
			segment.confidence = confidences.getNumber(index).value;
			segment.addAll(wordsForSingleTranscription);
			allSegments.add(segment);
		}
		finalResults.segments = allSegments;
	
		return finalResults;
	}

	@Override
	public void onStartOfSpeech() {
		 // The request is sent only once speech is detected, streaming from the speech-detection
		 // pipe built in startRecording; processResult is called right after.
		 connection.startRecognition(request, audioPipeline, this);			 
		 connection.processResult();		 	 
	}

	@Override
	public void onEndOfSpeech() {			
		// With endpointing disabled (detection neither Short nor Long), the end of speech does not
		// stop recording.
		if (endpointingEnabled == true) {
			stopRecording();
		}
	}

	@Override
	public void onEnergyLevel(float level, boolean speaking) {
		this.audioLevel = level;
	}

	/**
	 * Creates and starts a player only if none exists, so prompts that overlap share one player.
	 */
	private void acquirePlayer() {
		synchronized(lock) {
			if (player == null) {
				player = (PromptPlayer) AudioPlayerFactory.getInstance().createPlayer();
				player.setListener(this);
				player.start();
			}
		}
	}
	
	/**
	 * Stops and drops the player, so the next prompt creates a new one.
	 */
	private void releasePlayer() {
		synchronized(lock) {
			if (player != null) {
				player.stop();
				player = null;
			}
		}
	}
	
	private void playStartPrompt() {
		playPrompt(options.getStartEarcon());
	}

	private void playStopPrompt() {
		// After a retryable error the stop prompt is skipped, leaving only the retry prompt.
		if (!retryable) {
			playPrompt(options.getStopEarcon());
		}
	}

	private void playErrorPrompt() {
		playPrompt(options.getErrorEarcon());
	}

	private void playRetryPrompt() {
		playPrompt(options.getRetryEarcon());
	}		
	
	/**
	 * A null earcon plays nothing and creates no player.
	 */
	private void playPrompt(Audio audio) {
		if (audio != null) {
			acquirePlayer();
			player.play(audio);
		}
	}

	
	@Override
	public void onBeginPlaying(AudioPlayer prompt, Audio audio) {
		// Playback events are forwarded to playbackListener when it is set; otherwise a warning is
		// logged.
		if (playbackListener != null) {
			playbackListener.onBeginPlaying(prompt, audio);
		}
		else {
			Log.w(logTag, "no listener set for onBeginPlaying callback.");
		}
	}

	@Override
	public void onFinishedPlaying(AudioPlayer prompt, Audio audio) {
		if (playbackListener != null) {
			playbackListener.onFinishedPlaying(prompt, audio);
		}
		else {
			Log.w(logTag, "no listener set for onFinishedPlaying callback.");
		}
		// The audio is compared by identity with the start earcon object from the options.
		if (audio == options.getStartEarcon()) {
			// The start prompt has been played; start recording now
			startRecording();			
		}
		// The player is released after every prompt, including the start earcon.
		releasePlayer();
	}
	
}
