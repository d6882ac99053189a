/*
 * Wraps one MediaPlayer built from a raw resource id through TUtil.m_Ctx, keeping its own playing
 * and looping flags. play and loop start only when the playing flag is clear. stop pauses rather
 * than stops, so the player stays prepared and can be rewound and restarted. The completion
 * listener clears the flag, or restarts the player at once when looping is on.
 */
package com.tordero.MoJava;

import android.media.MediaPlayer;
import android.util.Log;

public class TAudio {
	static final String TAG = "TAudio";
	public MediaPlayer m_Player;
	public boolean m_bPlaying = false;
	public boolean m_bLoop = false;
	public int m_nResId;
	
	public TAudio(int resID) {
		m_nResId = resID;
		// MediaPlayer.create returns null when the resource cannot be prepared, and every method
		// then returns early.
		m_Player = MediaPlayer.create(TUtil.m_Ctx, resID);	
		if(m_Player != null){
			m_Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					m_bPlaying = false;
					if(m_bLoop){
						m_bPlaying = true;
						mp.start();
					}
				}
			});
		}
	}
	
	public void play(){
		if(m_bPlaying)	return;
		if(m_Player == null)	return;
		m_bPlaying = true;		
		m_Player.start();
	}

	public void play(int vol){
		if(m_bPlaying)	return;
		if(m_Player == null)	return;
		m_bPlaying = true;
		// Both channels get log10(vol): vol 10 gives 1.0, vol 1 gives 0.0.
		m_Player.setVolume((float)Math.log10(vol), (float)Math.log10(vol));
		m_Player.start();
	}

	public void stop(){
		try{
			m_bLoop = false;
			if(m_bPlaying){
				m_bPlaying = false;
				m_Player.pause();		
				Log.d(TAG, "stop");
			}
		}catch(Exception e){
		}
	}

	public void loop(){
		if(m_bPlaying)	return;
		if(m_Player == null)	return;
		m_bLoop = true;
		m_bPlaying = true;
		m_Player.start();
	}

	public void loop(int vol){
		if(m_bPlaying)	return;
		if(m_Player == null)	return;
		m_bLoop = true;
		m_bPlaying = true;
		m_Player.setVolume((float)Math.log10(vol), (float)Math.log10(vol));
		m_Player.start();
	}

	public void release(){
		if(m_Player != null){
			m_Player.release();
			// Nulling the player makes later play and loop calls return early.
			m_Player = null;
		}
	}
	
	public void reset(){
		if(m_Player != null){
			m_Player.reset();
		}
	}
	
	public void setVolume(int vol){
		if(m_Player != null){
			m_Player.setVolume((float)Math.log10(vol), (float)Math.log10(vol));
		}
	}

}
