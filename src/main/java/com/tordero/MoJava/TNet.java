/*
 * Holds one static TCP socket and its data streams for the native network helpers. Connect opens
 * the socket and wraps its streams. Write sends a whole buffer and flushes it. Read blocks until
 * exactly the requested byte count arrives. Close shuts the socket, then the streams.
 */
package com.tordero.MoJava;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class TNet {
	private static final String TAG = "TNet";

	private static Socket m_pSocket = null;
	private static InetAddress m_ServerAddr;
	private static DataOutputStream m_pOS;
	private static DataInputStream m_pIS;

	public static int NetConnect(String strIp, int nPort) {
		try {
			// Name lookup or connection failure lands in the catch and returns -1.
			m_ServerAddr = InetAddress.getByName(strIp);
			m_pSocket = new Socket(m_ServerAddr, nPort);
			if (m_pSocket != null) {
				m_pOS = new DataOutputStream(m_pSocket.getOutputStream());
				m_pIS = new DataInputStream(m_pSocket.getInputStream());
			} else
				return -1;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			return -1;
		}
		return 0;
	}

	public static int NetClose() {
		// A failing stream close sets -1, but the remaining streams are still closed.
		int nReturn = 0;
		try {
			if (m_pSocket == null)
				return nReturn;
			m_pSocket.close();
			m_pSocket = null;
			if (m_pIS != null) {
				try {
					m_pIS.close();
					m_pIS = null;
				} catch (Exception e) {
					nReturn = -1;
				}
			}
			if (m_pOS == null)
				return nReturn;
			try {
				m_pOS.close();
				m_pOS = null;
			} catch (Exception e) {
				nReturn = -1;
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			return -1;
		}
		return nReturn;
	}

	public static int NetWrite(byte[] byBuf) {
		if (byBuf == null)
			return 0;
		try {
			m_pOS.write(byBuf, 0, byBuf.length);
			m_pOS.flush();
		} catch (Exception e) {
			return 0;
		}
		// Reports the full length on success; any failure reports 0.
		return byBuf.length;
	}

	public static byte[] NetRead(int nLength) {
		byte[] readBuff = null;
		// The loop runs at most once, because readBuff is set before readFully. An early end of
		// stream throws, giving null.
		while (true) {
			if (readBuff != null)	break;
			try {								// 예외처리 꼭!
				Log.d("TCP", "readFully start size = " + nLength);
				readBuff = new byte[nLength];
				m_pIS.readFully(readBuff, 0, nLength);
			} catch (Exception e) {
				return null;
			}
		}
		return readBuff;
	}
}
