/*
 * Shows a 512x512 RGBA byte buffer as one OpenGL ES 1.0 texture on a quad that fills the view.
 * Each frame hands m_DrawBuffer's array to RunNative, re-uploads the whole buffer, and draws a
 * triangle strip. The strip's texture coordinates cover only the top-left 400x240 area.
 * onSurfaceCreated makes the texture with linear filtering and edge clamping. onSurfaceChanged
 * fits the projection and quad to the view's aspect ratio. DrawImg and DrawFillect write straight
 * into the same buffer.
 */
package com.tordero.MoJava;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.tordero.CheonTwo.Main;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TRender implements GLSurfaceView.Renderer{
	private static final String TAG = "TRender";

	private static final int VERTS = 4;
	private FloatBuffer m_FrameVB;
	private FloatBuffer m_TexVB;
	public static ByteBuffer m_DrawBuffer;

	/**
	 * Row stride is 512 pixels of 4 bytes, so the buffer must hold at least 512*512*4 = 1,048,576
	 * bytes for glTexImage2D.
	 */
	public static final int XBUF_SIZE = 512;
	public static final int BACK_WIDTH = 400;
	public static final int BACK_HEIGHT = 240;
	public static final int PIXEL_COLOR = 4;

	public long lCurTime = System.currentTimeMillis();
	public long lLastTime;
	public int nFPS;
	public int nFPSCount;	

	private int m_TexId;
	private Context m_Ctx;
	private byte[] m_abBuffer;

	public TRender(Context ctx){
		m_Ctx = ctx;

		// Four vertices of two floats at 4 bytes each make 32 bytes. Native byte order is needed
		// for GL to read the floats.
		ByteBuffer vbb = ByteBuffer.allocateDirect(VERTS * 2 * 4);  //(4개좌표 * 2좌표 * 4바이트)
		vbb.order(ByteOrder.nativeOrder());
		m_FrameVB = vbb.asFloatBuffer();
		ByteBuffer tbb = ByteBuffer.allocateDirect(VERTS * 2 * 4);
		tbb.order(ByteOrder.nativeOrder());
		m_TexVB = tbb.asFloatBuffer();

		// Placeholder quad; onSurfaceChanged rebuilds it to match the view.
		float fRatioX = 1.0f;
		float fRatioY = 1.666f;
		m_FrameVB.put(-fRatioX);		m_FrameVB.put(-fRatioY);
		m_FrameVB.put( fRatioX);		m_FrameVB.put(-fRatioY);
		m_FrameVB.put(-fRatioX);		m_FrameVB.put( fRatioY);
		m_FrameVB.put( fRatioX);		m_FrameVB.put( fRatioY);

		// 400/512 = 0.78125 and 240/512 = 0.46875, so sampling stops at the edge of the 400x240
		// area.
		fRatioX = (float)BACK_WIDTH/XBUF_SIZE;        
		fRatioY = (float)BACK_HEIGHT/XBUF_SIZE;
		// Bottom vertices get t = 0.46875 and top vertices t = 0, so buffer row 0 appears at the
		// top of the screen.
		m_TexVB.put(0.0f);			m_TexVB.put(fRatioY);
		m_TexVB.put(fRatioX);		m_TexVB.put(fRatioY);
		m_TexVB.put(0.0f);			m_TexVB.put(0.0f);
		m_TexVB.put(fRatioX);		m_TexVB.put(0.0f);		

		m_FrameVB.position(0);
		m_TexVB.position(0);
	}
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d(TAG, "onSurfaceCreated");
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearColor(0, 0, 0, 1);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		m_TexId = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_TexId);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	}
	/**
	 * Pixel (x, y) lands at byte 4*(y*512+x); for example (10, 2) is at 4136. There is no
	 * clipping, so nX+nW must stay within 512 and rows within the buffer.
	 */
	public void DrawImg(Bitmap bitmap, int nX, int nY){
		if(bitmap == null)	return;
		m_abBuffer = m_DrawBuffer.array();
		int nW = bitmap.getWidth();
		int nH = bitmap.getHeight();
		Log.d("MyTag", "<--DrawImg  nW:"+nW+", nH:"+nH);
		int nColor, a, r, g, b;
		for(int y=nY; y<nY+nH; y++){
			for(int x=nX; x<nX+nW; x++){
				nColor = bitmap.getPixel(x - nX, y - nY);
				// The shift is arithmetic, so alpha of 128 or more gives a negative int. The
				// (byte) cast keeps the low 8 bits, so the stored byte is still right.
				a = ((0xff000000 & nColor) >> 24);
				r = ((0x00ff0000 & nColor) >> 16);
				g = ((0x0000ff00 & nColor) >> 8);
				b = ((0x000000ff & nColor));
				// ARGB is stored as R, G, B, A to match the GL_RGBA upload.
				m_abBuffer[PIXEL_COLOR*(y*XBUF_SIZE+x)+0] = (byte)r;
				m_abBuffer[PIXEL_COLOR*(y*XBUF_SIZE+x)+1] = (byte)g;
				m_abBuffer[PIXEL_COLOR*(y*XBUF_SIZE+x)+2] = (byte)b;
				m_abBuffer[PIXEL_COLOR*(y*XBUF_SIZE+x)+3] = (byte)a;				
			}
		}
	}
	public void DrawFillect(int nX, int nY, int nW, int nH, int nColor){
		m_abBuffer = m_DrawBuffer.array();
		int a, r, g, b;
		a = ((0xff000000 & nColor) >> 24);
		r = ((0x00ff0000 & nColor) >> 16);
		g = ((0x0000ff00 & nColor) >> 8);
		b = ((0x000000ff & nColor));
		for(int y=nY; y<nY+nH; y++){
			for(int x=nX; x<nX+nW; x++){
				m_abBuffer[PIXEL_COLOR*(y*XBUF_SIZE+x)+0] = (byte)r;
				m_abBuffer[PIXEL_COLOR*(y*XBUF_SIZE+x)+1] = (byte)g;
				m_abBuffer[PIXEL_COLOR*(y*XBUF_SIZE+x)+2] = (byte)b;
				m_abBuffer[PIXEL_COLOR*(y*XBUF_SIZE+x)+3] = (byte)a;				
			}
		}
	}
	public void onDrawFrame(GL10 gl) {
		// The engine steps before the finish check, so it still runs on frames that draw nothing.
		TMng.RunNative(m_DrawBuffer.array(), false);
		gl.glClearColor(0, 0, 0, 1);
		if(Main.m_bMsgFinish) return;
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_TexId);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, m_TexVB);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, XBUF_SIZE, XBUF_SIZE, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, m_DrawBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, VERTS);
		lCurTime = System.currentTimeMillis();
		nFPSCount++;
		// lLastTime starts at 0, so the first frame sets nFPS to 1. After that, for example, 60
		// frames within a second give 60.
		if(lCurTime - lLastTime >= 1000){
			lLastTime = System.currentTimeMillis();
			nFPS = nFPSCount; nFPSCount = 0;
		}
	}
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Log.d(TAG, "onSurfaceChanged w:" + w + ", h:" + h);
		// Keeps the viewport height at least 1.
		if(h == 0) h = 1;
		gl.glViewport(0, 0, w, h);
		// A view 720 wide and 1280 high gives 1.778. The projection's y range and the quad both
		// span ±1.778, stretching the 400x240 area over the whole view.
		float ratio = (float)h/w;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(-1.0f, 1.0f, -ratio, ratio, -1.0f, 1.0f);
		ByteBuffer vbb = ByteBuffer.allocateDirect(VERTS * 2 * 4);
		vbb.order(ByteOrder.nativeOrder());
		m_FrameVB = vbb.asFloatBuffer();
		m_FrameVB.put(-1.0f);		m_FrameVB.put(-ratio);
		m_FrameVB.put( 1.0f);		m_FrameVB.put(-ratio);
		m_FrameVB.put(-1.0f);		m_FrameVB.put( ratio);
		m_FrameVB.put( 1.0f);		m_FrameVB.put( ratio);
		m_FrameVB.position(0);
		// The vertex pointer is set only here, and onDrawFrame relies on it for every draw.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, m_FrameVB);
	}
}
