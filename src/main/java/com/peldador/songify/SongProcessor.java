/*
 * Builds a song from the user's recording and a backing style by driving native audio code. The
 * constructor picks the style, falling back to style 3, and sends its tempo and loop settings to
 * the native side. It then resolves the paths for the background wav, the ogg source, the wave
 * table and the melody, and deletes any earlier output. processSong decodes the ogg if needed and
 * analyses the song on the calling thread, then renders on a worker thread. Progress is read
 * through the state stored in the static sState, which is set by the worker thread. create
 * replaces the single shared instance and cancels the old one first.
 */
package com.peldador.songify;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A single live instance is kept in sInstance, while the state and the background name are static
 * so callers can read them without holding an instance.
 */
public class SongProcessor {
    enum State {
        PROCESSING,
        PROCESSING_SUCCESS,
        PROCESSING_FAILURE,
    };
    
    /**
     * Before any instance exists, getState reports PROCESSING_SUCCESS; each constructor switches
     * it to PROCESSING.
     */
    private static State sState = State.PROCESSING_SUCCESS;
    private static SongProcessor sInstance;
    private String mInputWavPath;
    private String mOutputFile;
    private File mBgWavFile;
    private String mWaveTablePath;
    private String mMelodyPath;
    /**
     * Static so getMBgBaseName works without an instance; each new instance overwrites it with its
     * style name.
     */
    private static String mBgBaseName;
    private Thread mWorkerThread;
    private SongifyActivity.SongProcessorTask mAsyncTask;
    
    /**
     * Offset and length of the background ogg inside the file at mApkPath; an offset of -1 means
     * the ogg was not found, and decompressOggToWav then reports failure instead of decoding.
     */
    private long mOggOffsetInApk;
    private long mOggLength;
    private String mApkPath;
    
    /**
     * Cancelling the previous instance joins its render thread, so a new instance never starts
     * while an older render is still running.
     */
    public static SongProcessor create(Context context) {
        if (sInstance != null) {
            sInstance.cancelProcessing();
        }
        sInstance = new SongProcessor(context);
        return sInstance;
    }
    
    public static SongProcessor instance() {
        return sInstance;
    }
    
    private SongProcessor(Context context) {
        setState(State.PROCESSING);
        mOutputFile = Util.getOutputFilePath(context);
        //get the style from the database
        StylesDbHelper stylesdb = StylesDbHelper.getHelper(context);
        
        // Load the user's default style
        Style style;
        int styleId = Users.getDefaultStyle(context);
        style = stylesdb.getStyleById(styleId);
        
        // Check to make sure the user's style exists. If it does not, fall back to style 3.
        if (style == null || !style.isStyleExists(context)) {
        	styleId = 3;
        	style = stylesdb.getStyleById(styleId);
        }
        // Melodies are fetched for the final styleId, so a fallback also switches to style 3's
        // melodies.
        ArrayList<String> melodies = stylesdb.getMelodies(styleId);
        
        // Check if the user's style is external
        Boolean isStyleExternal = style.isStyleExternal(context);
        
        // Style parameters go to the native side here, before processSong runs the analysis that
        // needs them.
        initStyleParams(style.getTempo(), style.getHarmonyProb(), style.getTransposeAmt(), style.getLoopStart(), style.getLoopEnd(), style.getEndPos());
        
        mBgBaseName = style.getStyleName();
        // Cached decoded background; decompressOggToWav creates it only when it is absent, so
        // later runs reuse it.
        mBgWavFile = new File(DirectoryManager.GetStylesDir(context), "trax/" + mBgBaseName + ".wav");
        mInputWavPath = Util.getRecordedFilename(context);
        mWaveTablePath = Util.extractAssetToCache(context, DirectoryManager.GetStylesDir(context), "trax/glottal_rosen_1024.txt");
        
        // Bundled styles are read from inside the APK at a byte offset, while external styles
        // point straight at their own ogg file.
        mApkPath = context.getApplicationInfo().sourceDir;
		if(isStyleExternal) /* if this style is external, replace context.getApplicationInfo().sourceDir;
         with the ogg file directory */
			mApkPath = DirectoryManager.GetStylesDir(context).getAbsolutePath() + File.separator + "trax/" + mBgBaseName + ".ogg";
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("style", style.getTitle());
        FlurryAgent.logEvent("Song processing", params);
        
        if (melodies.size() > 0) {
        	System.out.println("style.getId(): "+ style.getId() + " " + "style.getStyleName(): " + style.getStyleName());
	        // Only the first database melody is used. If "tune.txt" is missing, the loop tries
	        // "tune1.txt", "tune2.txt" and "tune3.txt" in turn, and if none exist mMelodyPath
	        // stays null and is passed on as-is to nativeAnalyzeSong.
	        mMelodyPath = Util.extractAssetToCache(context, DirectoryManager.GetStylesDir(context), "trax/" + melodies.get(0), isStyleExternal);
	        if (mMelodyPath == null) { // the melody file was not found!
	        	String originalMelodyPath = melodies.get(0); // Take the first melody (original)
	        	// Try the numbered variants 1 to 3 in order and take the first one found
	        	for (int i = 1; i <= 3; i++) {
	                mMelodyPath = Util.extractAssetToCache(context, DirectoryManager.GetStylesDir(context), "trax/" + originalMelodyPath.replace(".txt", i + ".txt"), isStyleExternal); // replace .txt with #.txt
	                if(mMelodyPath != null)
	                	break;
	            }
	        }
        } else { // no melodies in the database
        	System.out.println("melodies files not found in database!");
        }
        
		// For external styles this path is made absolute in the same way as mApkPath, so the
		// offset and the length describe that same file.
		String oggFilePath = "trax/" + mBgBaseName + ".ogg";
		if(isStyleExternal)
			oggFilePath = DirectoryManager.GetStylesDir(context).getAbsolutePath() + File.separator + oggFilePath;
        mOggOffsetInApk = Util.getAssetFileOffset(oggFilePath, context.getAssets(), isStyleExternal);
        mOggLength = Util.getAssetFileLength(oggFilePath, context.getAssets(), isStyleExternal);
        if (mOggOffsetInApk == -1) 
        {
        	Log.e("Songify", "Could not find ogg file '" + oggFilePath + "'");
        }
        
        // A file left from an earlier run is removed so it is not present while this one is
        // processed.
        File outputFile = new File(mOutputFile);
        if(outputFile.exists()) 
        {
        	outputFile.delete();
        }
    }
    
    public void fftBenchmark() {
    	float exec_time;
    	// Times 500 native FFT frames and sends the elapsed value with the device maker and model
    	// to Flurry.
    	exec_time = nativeFFTBenchmark(500); //during benchmark 500 fft frames will be computed
    	System.out.println("FFTBenchmark: Time taken for 500 frames: " + Float.toString(exec_time) + " (ms)");
    	
    	//Flurry log
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("deviceModel", Build.MANUFACTURER + " - " + Build.MODEL);
    	params.put("execTime", String.valueOf(exec_time));
        FlurryAgent.logEvent("Benchmark", params);
    }
    
    protected float getProgressPercent() 
    {
    	return nativeGetProgressPercent();
    }
    
    protected void processSong(SongifyActivity.SongProcessorTask asyncTask) 
    {
        // Needed by setProgress, which forwards native progress to the task; it is valid only
        // while analysis runs.
        mAsyncTask = asyncTask;
        
        decompressOggToWav(mBgBaseName, mBgWavFile);
        
        // The defaults are an overlap of 4 with a 65536-sample buffer; ARMv6 CPUs get 2 and
        // 262144.
        int fftOverlap = 4;
        int bufferSize = 0x10000;
        //ARMv6 devices use a smaller overlap and a larger buffer
        if(Util.GetCpuInfo().isARMv6())
        {
        	fftOverlap = 2;
        	bufferSize = 0x40000;
        }
        
        
        // Decoding and analysis both run synchronously on the caller's thread; only rendering is
        // moved to the worker thread below.
        boolean success = nativeAnalyzeSong(mInputWavPath, mBgWavFile.getPath(), mWaveTablePath, mMelodyPath, fftOverlap, bufferSize);
        // Cleared after analysis, so a later setProgress call would dereference null.
        mAsyncTask = null;
        if (!success) {
        	// With no worker thread, waitForProcessingToFinish and cancelProcessing return at once
        	// after a failed analysis.
        	mWorkerThread = null;
        	setState(State.PROCESSING_FAILURE);
        } else {
        	mWorkerThread = new Thread() {
        		@Override
        		public void run() {
        			setName("SongProcessorWorkerThread");
        			long nativeCallStartTime = System.currentTimeMillis();
        			boolean success = nativeRenderSong(mOutputFile);
        			// Deletes the intermediate file named after the output: for an output
        			// "/x/song" it removes "/x/song.wav".
        			removeOutputWavFile(mOutputFile);
        			long nativeCallEndTime = System.currentTimeMillis();
        			float timeElapsedMsec = (nativeCallEndTime - nativeCallStartTime) / 1000.0f;
        			Log.i("Songify", "timing: Song processing took " + timeElapsedMsec + "ms");
        			// The state is set last, so a caller polling getState sees the result only
        			// after the intermediate wav is gone.
        			setState(success ? SongProcessor.State.PROCESSING_SUCCESS : SongProcessor.State.PROCESSING_FAILURE);
        		}
        	};
        	mWorkerThread.start();
        }
    }
    
    public static void removeOutputWavFile(String outputName)
    {
    	String wavName = outputName+".wav";
    	File wavFile = new File(wavName);
        if(wavFile.exists())			 /* if wav file exists */
        {
        	boolean del = wavFile.delete(); /* delete the wave file */
 		   if(del)
 			   System.out.println("Removed " + wavName + " Succesfully.");
        }
    }
    
    public static State getState() {
    	return sState;
    }

    public static String getMBgBaseName() {
    	return mBgBaseName;
    }

    /**
     * Called from both the caller's thread and the worker thread, and logs a short label for each
     * state.
     */
    protected static void setState(State state) 
    {
    	sState = state;
    	String stateStr = null;
    	switch (sState) 
    	{
    	case PROCESSING:
    		stateStr = "PROCESSING";
    		break;
    	case PROCESSING_SUCCESS:
    		stateStr = "SUCCESS";
    		break;
    	case PROCESSING_FAILURE:
    		stateStr = "FAILURE";
    		break;
    	}
    	Log.i("Songify", "Setting state to '" + stateStr + "'");    	
    }
    
    public void setProgress(int val) 
    {
    	mAsyncTask.setProgress(val);
    }
    
    /**
     * Blocks until rendering ends, and returns immediately if no render thread was started.
     */
    public void waitForProcessingToFinish() {
    	if(mWorkerThread != null)
    	{
    		try {
    			mWorkerThread.join();
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Asks native code to stop, waits for the render thread, then frees native render state; that
     * cleanup is skipped if the wait is interrupted. It always clears sInstance, so instance()
     * returns null afterwards.
     */
    public void cancelProcessing() {
    	if(mWorkerThread != null)
    	{
    		nativeCancelProcessing();
    		try {
				mWorkerThread.join();
				nativeCleanupRender();
			} catch (InterruptedException e) {
				Log.d("Songify", "Interrupted while waiting for song processor worker thread to cancel'" + e.getMessage() + "'.\n" + Log.getStackTraceString(e));
			}
    		mWorkerThread = null;
    	}
    	sInstance = null;
    }

    /**
     * Returns true when the cached wav already exists and false when the ogg was not located. On
     * the cached path the native progress and its offset are reset to 0, because no decode step
     * advances them.
     */
    private boolean decompressOggToWav(String bg, File bgWav) 
    {
        boolean success = true;
        if (!bgWav.exists()) 
        {
        	if (mOggOffsetInApk == -1) 
        	{
        		success = false;
        	} 
        	else
        	{
        		long nativeCallStartTime = System.currentTimeMillis();
        		success = nativeConvertOggToWav(mApkPath, mOggOffsetInApk, mOggLength, bgWav.getPath());
        		// A broken wav is not kept for later runs
        		if (!success) bgWav.delete();
	        	long nativeCallEndTime = System.currentTimeMillis();
	        	float timeElapsedMsec = (nativeCallEndTime - nativeCallStartTime) / 1000.0f;
	        	Log.i("Songify", "timing: converting ogg to wav took " + timeElapsedMsec + "ms");
        	}
        } 
        else /* wav file already exists */
		{
            nativeSetProgressPercent(0);
            nativeSetProgressPercentOffset(0);
		}
        return success;
    }

    /**
     * Requests as many samples as the array holds and returns the count reported by native code.
     */
    public int readSamples(float floatPcmBuf[])
    {
    	return nativeReadSamples(floatPcmBuf, floatPcmBuf.length);
    }
    
    public void rewind() {
    	nativeRewind();
    }
    
    /**
     * Only the ogg conversion is an instance method; every other native call is static and acts on
     * state shared across instances.
     */
    private native boolean nativeConvertOggToWav(String bgOggPath, long offset, long length, String bgWavPath);
    private static native boolean nativeAnalyzeSong(String userSungWavPath, String bgPath, String waveTablePath, String melodyPath, int fftOverlap, int bufferSize);
    private static native boolean initStyleParams(float tempo, float harmonyProb, int transposeAmt, int loopStart, int loopEnd, int endPos);
    private static native float nativeFFTBenchmark(int frames);
    private static native boolean nativeRenderSong(String outputPath);
    private static native boolean nativeCancelProcessing();
    private static native float nativeGetProgressPercent();
    private static native int nativeGetMaxProgressPercentOffset();
    private static native float nativeGetProgressPercentOffset();
    private static native void nativeSetProgressPercent(float percent);
    private static native void nativeSetProgressPercentOffset(float percent);
    private static native int nativeReadSamples(float[] floatPcmBufPtr, int numSamples);
    private static native boolean nativeCleanupRender();
    private static native void nativeRewind();

}
