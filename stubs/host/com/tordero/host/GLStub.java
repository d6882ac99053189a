/*
 * Stand-in for the GL thread's GL10: hands out texture ids and keeps a copy of the last
 * glTexImage2D pixels; every other call does nothing.
 */
package com.tordero.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLStub implements InvocationHandler {
	public final GL10 m_GL = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	public byte[] m_abTexture;
	private int m_nNextId = 1;

	public Object invoke(Object proxy, Method method, Object[] args) {
		if(method.getName().equals("glGenTextures")){
			int[] anIds = (int[])args[1];
			for(int i=0; i<(Integer)args[0]; i++)
				anIds[(Integer)args[2] + i] = m_nNextId++;
		}else if(method.getName().equals("glTexImage2D")){
			ByteBuffer pixels = ((ByteBuffer)args[8]).duplicate();
			pixels.rewind();
			m_abTexture = new byte[pixels.remaining()];
			pixels.get(m_abTexture);
		}
		return null;
	}
}
