/*
 * Checks the static helpers of TUtil and two drawing calls of TRender on a plain Activity. It
 * covers the res.bin header and blocks, integer and unsigned codecs in both byte orders, text from
 * streams and assets, files in the app's storage, external storage sizes, and pixels written into
 * the 512-wide RGBA draw buffer. Native graphics mode gives the bitmaps real pixels, so colours
 * read from the icon can be compared with the bytes drawn.
 */
package com.tordero.MoJava;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.tordero.CheonTwo.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TUtilTest {
	private Activity m_Act;

	@Before
	public void setUp() {
		m_Act = Robolectric.setupActivity(Activity.class);
		// Init runs before each test, since the file, asset and resource calls below need it.
		TUtil.Init(m_Act, m_Act);
	}

	// res.bin's header lists (offset, size) pairs; the block there is the sprite
	@Test
	public void resHeaderAndBlock() {
		// The header is one 8-byte (offset, size) pair. The sprite block starts with its width and
		// height as 32-bit ints, then width*height RGBA pixels, so its size is 8 + w*h*4 and byte
		// 11 is the first pixel's alpha.
		byte[] abHeader = TUtil.GetResHeader();
		assertEquals(8, abHeader.length);
		int nOffset = TUtil.GetInt32(abHeader, 0);
		int nSize = TUtil.GetInt32(abHeader, 4);
		byte[] abSprite = TUtil.GetResource(nOffset, nSize);
		int nW = TUtil.GetInt32(abSprite, 0), nH = TUtil.GetInt32(abSprite, 4);
		assertEquals(nSize, 8 + nW * nH * 4);
		assertEquals((byte)0xff, abSprite[8 + 3]);
	}

	// Java drawing into the draw buffer, and bitmaps from resources
	@Test
	public void drawIntoBuffer() {
		// 1 MiB is 512*512 pixels of 4 bytes each; TRender draws into this static buffer.
		TRender.m_DrawBuffer = ByteBuffer.allocate(1024 * 1024);
		TRender render = new TRender(m_Act);
		byte[] ab = TRender.m_DrawBuffer.array();
		// A fill at x 10, y 2 starts at byte 4*(2*512+10) = 4136; ARGB 0xff102030 lands as the R,
		// G, B, A bytes 10 20 30 ff.
		render.DrawFillect(10, 2, 3, 2, 0xff102030);
		assertArrayEquals(new byte[] { 0x10, 0x20, 0x30, (byte)0xff }, Arrays.copyOfRange(ab, 4136, 4140));

		Bitmap bmp = TUtil.getTexFromRes(R.drawable.icon);
		int nH = bmp.getHeight();
		// the icon is a triangle, apex up: the bottom corner is filled, the top one clear
		assertEquals(0, bmp.getPixel(0, 0));
		int nColor = bmp.getPixel(0, nH - 1);
		assertNotEquals(0, nColor);
		render.DrawImg(bmp, 100, 50);
		// The icon's bottom-left pixel, drawn at (100,50), lands on row 50+nH-1, column 100; red
		// is the first byte and blue the third, and the top-left pixel stays transparent.
		int nAt = 4 * ((50 + nH - 1) * 512 + 100);
		assertEquals((byte)(nColor >> 16), ab[nAt]);
		assertEquals((byte)nColor, ab[nAt + 2]);
		assertEquals(0, ab[4 * (50 * 512 + 100) + 3]);

		// This loader flips the bitmap vertically, so the filled corner moves to the top.
		Bitmap flipped = TUtil.getTextureFromBitmapResource(m_Act, R.drawable.icon);
		assertEquals(nColor, flipped.getPixel(0, 0));
		assertEquals(0, flipped.getPixel(0, nH - 1));
	}

	// codecs and text
	@Test
	public void codecs() {
		byte[] ab = new byte[4];
		TUtil.PutInt32(ab, 0, 0x12345678);
		// PutInt32 writes the low byte first; the _Big variants write the high byte first.
		assertArrayEquals(new byte[] { 0x78, 0x56, 0x34, 0x12 }, ab);
		assertEquals(0x12345678, TUtil.GetInt32(ab, 0));
		TUtil.PutInt32_Big(ab, 0, 0x89abcdef);
		assertEquals((byte)0x89, ab[0]);
		assertEquals(0x89abcdef, TUtil.GetInt32_Big(ab, 0));
		// 0xfffe read low byte first is -2 signed or 65534 unsigned; read high byte first it is
		// 0xfeff, which is 0xfeff - 0x10000 = -257 signed.
		TUtil.PutInt16(ab, 0, 0xfffe);
		assertEquals(-2, TUtil.GetInt16(ab, 0));
		assertEquals(65534, TUtil.GetUint16(ab, 0));
		assertEquals(0xfeff - 0x10000, TUtil.GetInt16_Big(ab, 0));
		assertEquals(255, TUtil.GetUnsignedValue((byte)-1));
		assertEquals(65535, TUtil.GetUnsignedValue((short)-1));
		assertEquals(4294967295L, TUtil.GetUnsigned(-1));
		assertEquals("물약", TUtil.GetStrFromBytes(new byte[] { (byte)0xb9, (byte)0xb0, (byte)0xbe, (byte)0xe0 }));
	}

	// fileList is not sorted; each written file is found
	@Test
	public void isFileFindsEachFile() {
		String[] astrName = { "e.dat", "a.dat", "d.dat", "b.dat", "c.dat" };
		for(String strName : astrName)
			TUtil.WriteFile(strName, new byte[] { 1 });
		for(String strName : astrName)
			assertTrue(strName, TUtil.IsFile(strName));
		// A name that was never written is reported missing.
		assertFalse(TUtil.IsFile("f.dat"));
	}

	@Test
	public void textFilesAndStorage() throws Exception {
		assertEquals("abc", TUtil.convertStreamToString(new ByteArrayInputStream("abc".getBytes())));
		// A missing asset gives an empty string rather than an exception.
		assertEquals("", TUtil.getStringFromAsset(m_Act, "none.txt"));
		assertTrue(TUtil.getStringFromAsset(m_Act, "res.bin").startsWith("\b\0\0\0\f\0\0\0"));

		// WriteFile_Dir writes into the app's own directory of the given name, as getDir returns
		// it.
		TUtil.WriteFile_Dir("a.dat", new byte[] { 1, 2, 3 }, "save");
		File f = new File(m_Act.getDir("save", 0), "a.dat");
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(f.toPath()));

		// With external storage removed the total is 0. Once it is mounted, sizes come from StatFs
		// with 4096-byte blocks: 100 blocks give 409600, and the available size uses the 30
		// available blocks, not the 40 free ones.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(0, TUtil.getTotalExternalMemorySize());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 40, 30);
		assertEquals(100L * 4096, TUtil.getTotalExternalMemorySize());
		assertEquals(30L * 4096, TUtil.getAvailableExternalMemorySize());
	}
}
