/*
 * Requests and releases music-stream audio focus through the system AudioManager, with the helper
 * itself registered as the focus listener. Callers pair requestFocus with abandonFocus. Focus
 * changes that the system reports later only print a line to standard output and change no
 * playback state.
 */
package com.peldador.songify;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

		AudioManager mAudioManager;
	    Context mContext;

	    public AudioFocusHelper(Context ctx) {
	        mContext = ctx;
	        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	    }
	    /** Requests audio focus. Returns whether request was successful or not. */
	    public boolean requestFocus() {
	        // Asks for long-term focus (AUDIOFOCUS_GAIN) on the music stream; any result other
	        // than granted returns false.
	        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
	            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
	                                            AudioManager.AUDIOFOCUS_GAIN);
	    }

	    /** Abandons audio focus. Returns whether request was successful or not. */
	    public boolean abandonFocus() {
	        // Passes the same listener that requestFocus registered, which is how the system
	        // matches this release to that request.
	        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
	            mAudioManager.abandonAudioFocus(this);
	    }

	    public void onAudioFocusChange(int focusChange) {
	        switch(focusChange) {
	            case AudioManager.AUDIOFOCUS_LOSS:
	            	System.out.println("AudioManager: AUDIOFOCUS_LOSS");
	                break;
	            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	            	System.out.println("AudioManager: AUDIOFOCUS_LOSS_TRANSIENT");

	                break;
	            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
	            	System.out.println("AudioManager: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
	                break;
	            case AudioManager.AUDIOFOCUS_GAIN:
	            	System.out.println("AudioManager: AUDIOFOCUS_GAIN");
	                break;
	        }
	    }
	    
	}
