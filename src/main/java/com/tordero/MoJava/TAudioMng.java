/*
 * Plays effects and background music through fixed rings of TAudio slots, filled in turn by a
 * rotating index. If the requested id matches the clip already in the current slot, that clip is
 * rewound and restarted. Otherwise the old clip is stopped, released and replaced. A base clip
 * made from the second background id loops from construction until releaseMusic. The last volume
 * set is used for new clips and pushed to existing ones.
 */
package com.tordero.MoJava;

public class TAudioMng {
	private TAudio m_pBaseClip;
	private TAudio[] m_aSndClip;
	private TAudio[] m_aBgClip;
	
	/**
	 * Ten effect slots and one background slot. Each array is indexed modulo its size.
	 */
	private int MAX_EFCLIP = 10;
	private int MAX_BGCLIP = 1;
		
	private int m_nSndIndex = 0;
	private int m_nBgIndex = 0;
	private int m_nVol = 50;

	private int[] m_anSndId;
	private int[] m_anBgId;

	public TAudioMng(int[] anSndId, int[] anBgId){

		m_anSndId = anSndId;
		m_anBgId = anBgId;
		m_aSndClip = new TAudio[MAX_EFCLIP];
		m_aBgClip = new TAudio[MAX_BGCLIP];	
		// Requires anBgId to hold at least two ids, or this throws.
		m_pBaseClip = new TAudio(m_anBgId[1]);
		m_pBaseClip.loop(0);
	}

	/**
	 * Drops the arrays after releasing players, so no other method may be called afterwards.
	 */
	public void destroy(){
		releaseMusic();
		m_aSndClip = null;
		m_aBgClip = null;
		m_anSndId = null;
		m_anBgId = null;
	}
	
	public void playEfSnd(int nNum, boolean bLoop){
		if(nNum<0 || nNum>=m_anSndId.length){
			return;
		}
		if(m_aSndClip[m_nSndIndex] != null){
			// Only the current slot is compared. If id X sits in slot 2 while the index is 3, a
			// new player for X is made in slot 3.
			if(m_aSndClip[m_nSndIndex].m_nResId == m_anSndId[nNum]){
				if(m_aSndClip[m_nSndIndex].m_bPlaying){
					m_aSndClip[m_nSndIndex].stop();
				}
				// Rewinds because stop only pauses.
				m_aSndClip[m_nSndIndex].m_Player.seekTo(0);
				if(bLoop)
					m_aSndClip[m_nSndIndex].loop(m_nVol);
				else
					m_aSndClip[m_nSndIndex].play(m_nVol);	
				m_nSndIndex++;
				// After slot 9 the index wraps to 0, so the eleventh effect replaces the first
				// slot's clip.
				if(m_nSndIndex >= MAX_EFCLIP)	m_nSndIndex = 0;
				return;
			}else{
				m_aSndClip[m_nSndIndex].stop();
				m_aSndClip[m_nSndIndex].release();
				m_aSndClip[m_nSndIndex] = null;
			}
		}
		m_aSndClip[m_nSndIndex] = new TAudio(m_anSndId[nNum]);
		if(bLoop)
			m_aSndClip[m_nSndIndex].loop(m_nVol);
		else
			m_aSndClip[m_nSndIndex].play(m_nVol);	
		m_nSndIndex++;
		if(m_nSndIndex >= MAX_EFCLIP)	m_nSndIndex = 0;
	}
	
	/**
	 * With a single slot the index is always 0, so each new background id replaces the previous
	 * track.
	 */
	public void playBgSnd(int nNum, boolean bLoop){
		if(nNum<0 || nNum>=m_anBgId.length){
			return;
		}
		if(m_aBgClip[m_nBgIndex] != null){
			if(m_aBgClip[m_nBgIndex].m_nResId == m_anBgId[nNum]){
				if(m_aBgClip[m_nBgIndex].m_bPlaying){
					m_aBgClip[m_nBgIndex].stop();
				}
				m_aBgClip[m_nBgIndex].m_Player.seekTo(0);

				if(bLoop)
					m_aBgClip[m_nBgIndex].loop(m_nVol);
				else
					m_aBgClip[m_nBgIndex].play(m_nVol);
				m_nBgIndex++;
				if(m_nBgIndex >= MAX_BGCLIP)	m_nBgIndex = 0;
				return;
			}else{
				m_aBgClip[m_nBgIndex].stop();
				m_aBgClip[m_nBgIndex].release();
				m_aBgClip[m_nBgIndex] = null;
			}
		}
		m_aBgClip[m_nBgIndex] = new TAudio(m_anBgId[nNum]);
		if(bLoop)
			m_aBgClip[m_nBgIndex].loop(m_nVol);
		else
			m_aBgClip[m_nBgIndex].play(m_nVol);
		m_nBgIndex++;
		if(m_nBgIndex >= MAX_BGCLIP)	m_nBgIndex = 0;		
	}

	/**
	 * Pauses every slot but leaves the base clip running.
	 */
	public void stopMusic(){
		for(int i=0; i<MAX_BGCLIP; i++){
			if(m_aBgClip[i] != null){
				m_aBgClip[i].stop();
			}
		}
		for(int i=0; i<MAX_EFCLIP; i++){
			if(m_aSndClip[i] != null) {
				m_aSndClip[i].stop();
			}
		}
	}

	public void releaseMusic(){
		for(int i=0; i<MAX_BGCLIP; i++){
			if(m_aBgClip[i] != null){
				m_aBgClip[i].stop();
				m_aBgClip[i].release();
				m_aBgClip[i] = null;
			}
		}
		for(int i=0; i<MAX_EFCLIP; i++){
			if(m_aSndClip[i] != null) {
				m_aSndClip[i].stop();
				m_aSndClip[i].release();
				m_aSndClip[i] = null;
			}
		}
		if(m_pBaseClip != null){
			m_pBaseClip.stop();
			m_pBaseClip.release();
			m_pBaseClip = null;
		}
	}
	
	/**
	 * The base clip keeps its own volume.
	 */
	public void setVolume(int vol){
		m_nVol = vol;
		for(int i=0; i<MAX_BGCLIP; i++){
			if(m_aBgClip[i] != null){
				m_aBgClip[i].setVolume(vol);
			}
		}
		for(int i=0; i<MAX_EFCLIP; i++){
			if(m_aSndClip[i] != null) {
				m_aSndClip[i].setVolume(vol);
			}
		}
	}	

}
