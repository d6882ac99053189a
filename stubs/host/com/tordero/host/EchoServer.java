/*
 * Stand-in for the game's server: a TCP server on 127.0.0.1, on a free port, that sends
 * back every byte it reads until the peer closes.
 */
package com.tordero.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class EchoServer implements Runnable {
	private final ServerSocket m_Server;

	public EchoServer() throws IOException {
		m_Server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	/** host:port, as the setting cheontwo.server takes it */
	public String GetAddress() {
		return "127.0.0.1:" + m_Server.getLocalPort();
	}

	public void run() {
		while(true){
			try(Socket socket = m_Server.accept()){
				InputStream is = socket.getInputStream();
				OutputStream os = socket.getOutputStream();
				byte[] abBuf = new byte[256];
				int n;
				while((n = is.read(abBuf)) > 0)
					os.write(abBuf, 0, n);
			}catch(IOException e){
				if(m_Server.isClosed())	return;
			}
		}
	}
}
