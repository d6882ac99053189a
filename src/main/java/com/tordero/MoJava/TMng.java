/*
 * Java side of a native engine loaded from the WIPIHeader library. The static native methods drive
 * the engine, and the static methods named *Call forward requests to TUtil, TAudioMng, TNet and
 * TRender. Those requests cover resources, memory, device properties, sound, files, storage, time,
 * network and frame output. Constructing a TMng sets the shared audio manager the sound helpers
 * use. It also starts a thread that calls NetNative about every 40 ms until close clears the
 * thread reference.
 */
package com.tordero.MoJava;

import android.os.Build;
import android.util.Log;

public class TMng implements Runnable{
	private static final String TAG = "TMng";

	static{
		// Runs when the class initialises, before any native method can be called.
		System.loadLibrary("WIPIHeader");
	}
	public static native int StartNative(byte[] abyHeader, int nW, int nH, int nBackW, int nBackH);
	public static native boolean RunNative(byte[] abyBuf, boolean b);
	public static native void CloseNative();
	public static native void TouchNative(int nKind, int nX, int nY);
	public static native void NetNative();
	public static native void PauseNative();
	public static native void ResumeNative();
	public static native void CashCancelNative();
	public static native void CashFinishNative();
	
	/**
	 * Static, so a second TMng replaces the manager for every sound helper.
	 */
	public static TAudioMng m_AudioMng;
	private Thread m_Thread;
	
	public TMng(int[] anSndId, int[] anBgId){
		m_AudioMng = new TAudioMng(anSndId, anBgId);
		
		m_Thread = new Thread(this);
		m_Thread.start();
	}
	
	private static byte[] GetResourceCall(int nOffset, int nSize){
		return TUtil.GetResource(nOffset, nSize);
	}
	private static long GetTotalMemCall(){		
		// Always reports 0.
		return 0;
	}
	private static long GetFreeMemCall(){
		return TUtil.m_Mem.availMem;
	}
	private static boolean IsLowMemCall(){
		return TUtil.m_Mem.lowMemory;
	}
	public static void VibratorCall(int nMiliTime){
		TUtil.m_vib.vibrate(nMiliTime);
	}
	/**
	 * Kind 0 gives the device model, 1 the provider, 2 m_strPN and 3 the build id. Any other kind
	 * gives a zero-length array. Bytes use the platform default charset.
	 */
	public static byte[] PropCall(int nKind) {
		String value = "";
		if(nKind == 0){
			value = Build.MODEL;
		}else if(nKind == 1){
			value = TUtil.m_strProvider;
			Log.d(TAG, "<-- m_strProvider:" + TUtil.m_strProvider);
		}else if(nKind == 2){
			value = TUtil.m_strPN;
			Log.d(TAG, "<-- m_strPN:" + TUtil.m_strPN);
		}else if(nKind == 3){
			value = Build.ID;
		}
		return value.getBytes();
	}
	/**
	 * bBg selects the single background slot; otherwise nNum indexes the effect id list.
	 */
	public static void SndPlayCall(boolean bBg, int nNum, boolean bLoop){
		Log.d(TAG, "SndPlayCall bBg:" + bBg + ", nNum:" + nNum + ", bLoop:" + bLoop);
		if(bBg)
			m_AudioMng.playBgSnd(nNum, bLoop);
		else
			m_AudioMng.playEfSnd(nNum, bLoop);
	}
	private static void SndStopCall(){
		Log.d(TAG, "SndStopCall");
		m_AudioMng.stopMusic();
	}
	private static void SetVolumeCall(int vol){
		m_AudioMng.setVolume(vol);
	}
	private static long CurTimeCall(){
		return System.currentTimeMillis();
	}
	public static int GetNetStateCall(int nKind){
		return TUtil.GetNetState(nKind);
	}
	private static boolean IsFileCall(String fileName){
		Log.d(TAG, "IsFileCall fileName:" + fileName);
		return TUtil.IsFile(fileName);
	}
	private static boolean DeleteFileCall(String fileName){
		Log.d(TAG, "DeleteFileCall fileName:" + fileName);
		return TUtil.DeleteFile(fileName);
	}
	private static void WriteFileCall(String fileName, byte[] data){
		Log.d(TAG, "WriteFileCall fileName:" + fileName);
		TUtil.WriteFile(fileName, data);
	}
	private static byte[] ReadFileCall(String fileName){
		Log.d(TAG, "ReadFileCall fileName:" + fileName);
		return TUtil.ReadFile(fileName);
	}
	private static void WriteAddFileCall(String fileName, byte[] byBuf){
		Log.d(TAG, "WriteAddFileCall fileName:" + fileName);
		if(byBuf != null){
			TUtil.WriteAddFile(fileName, byBuf, 0, byBuf.length);
		}
	}
	private static long GetTotalSpaceCall(){
		return TUtil.getTotalInternalSpaceSize();
	}
	private static long GetFreeSpaceCall(){
		return TUtil.getAvailableInternalSpaceSize();
	}
	private static void FlushCall(byte[] byBuf){
		if(byBuf != null){
			// Copies into the start of the render buffer's backing array. byBuf must not be longer
			// than that array, or arraycopy throws.
			byte[] pDrawBuf = TRender.m_DrawBuffer.array();
			System.arraycopy(byBuf, 0, pDrawBuf, 0, byBuf.length);
		}
	}
	private static int NetConnectCall(String strIp, int nPort){
		return TNet.NetConnect(strIp, nPort);
	}
	private static int NetCloseCall(){
		return TNet.NetClose();
	}
	private static int NetWriteCall(byte[] byBuf){
		// A null buffer reports 0 bytes written without touching the socket.
		if(byBuf == null)	return 0;
		return TNet.NetWrite(byBuf);
	}
	private static byte[] NetReadCall(int nLength){
		return TNet.NetRead(nLength);
	}
	public void close() {
		// The run loop sees the null reference on its next pass and exits.
		m_Thread = null;
	}
	public void run() {
		try {
			while (true) {
				if (m_Thread == null)	break;
				// With a 40 ms sleep, NetNative runs at most about 25 times a second. Any
				// exception, including an interrupt, ends the loop.
				Thread.sleep(40);
				NetNative();
				Thread.yield();
			}
		} catch (Exception e) {
		} finally {
			try {
				close();
			} catch (Exception e) {
			}
		}
	}
}
