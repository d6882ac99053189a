/*
 * Static helpers for an Android app, built around shared static fields that Init fills from the
 * activity and context it is given; most other methods read m_Ctx or m_Act, so Init must run
 * before them. The rest query network state and storage space, decode bitmaps, read the packed
 * asset res.bin (header first, then slices by offset), read and write app-private files, and pack
 * or unpack little- and big-endian integers in byte arrays. GetResHeader uses GetInt32 to read the
 * size of the header.
 */
package com.tordero.MoJava;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class TUtil
{
	private static final String TAG = "TUtil";

	/**
	 * m_Act supplies the asset manager for res.bin, while m_Ctx supplies system services and
	 * private files; both stay null until Init runs.
	 */
	static public Activity m_Act;
	static public Context m_Ctx;
	static public ActivityManager.MemoryInfo m_Mem;
	static public Vibrator m_vib;
	/**
	 * m_strPN and m_strProvider hold the line number and SIM operator name, or an empty string
	 * when telephony returns nothing.
	 */
	static public String m_strPN, m_strProvider;
	
	static public void Init(Activity act, Context ctx)
	{
		m_Act = act;
		m_Ctx = ctx;
	
		m_Mem = getMemoryInfo();

		m_vib = (Vibrator)m_Ctx.getSystemService(Context.VIBRATOR_SERVICE);

		// These must be non-null before SetPhoneInfo runs, because it calls m_strPN.length().
		m_strPN = "";
		m_strProvider = "";
		
		SetPhoneInfo();
	}

	/**
	 * Queries telephony only while m_strPN is still empty, so a null number leaves it empty and a
	 * later call retries, while a found number stops further lookups.
	 */
	static public void SetPhoneInfo()
	{
		if (m_strPN.length() == 0)
		{
			TelephonyManager tm = (TelephonyManager)m_Ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
			{
				String str = tm.getLine1Number();
				if (str != null)
				{
					m_strPN = str;
				}
				str = tm.getSimOperatorName();
				if (str != null)
				{
					m_strProvider = str;
				}
			}
		}
	}

	/**
	 * nKind 0 and 1 ask whether Wi-Fi is available or connected, 2 and 3 ask the same for mobile,
	 * and each answers 1 or 0. Kind 4 returns the active network's type constant. Any other kind,
	 * a missing service, a null NetworkInfo or an exception gives -1; for example, nKind 3 with
	 * mobile data connected gives 1.
	 */
	static public int GetNetState(int nKind)
	{
		int nType = -1;
		
		try
		{
			ConnectivityManager con = (ConnectivityManager)m_Ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (con != null)
			{
				NetworkInfo niMobile, niWifi, info;
				switch (nKind)
				{
				case 0 : niWifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						 if (niWifi != null)	nType = niWifi.isAvailable()?1:0;
						 break;
				case 1 : niWifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						 if (niWifi != null)	nType = niWifi.isConnected()?1:0;
						 break;
				case 2 : niMobile = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						 if (niMobile != null)	nType = niMobile.isAvailable()?1:0;
						 break;
				case 3 : niMobile = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						 if (niMobile != null)	nType = niMobile.isConnected()?1:0;
						 break;
				case 4 : info = con.getActiveNetworkInfo();
						 if (info != null)	nType = info.getType();
						 break;
				}
			}
		}
		catch (Exception e)
		{
			Log.d(TAG, e.getMessage());
		}

		Log.d(TAG, "<--- GetNetState nType:" + nType);
		return nType;
	}

	/**
	 * Returns null if the call throws, so m_Mem can be null after Init.
	 */
	static public ActivityManager.MemoryInfo getMemoryInfo() 
	{
		ActivityManager.MemoryInfo memoryInfo = null;

		try 
		{
			memoryInfo = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) m_Ctx.getSystemService(Activity.ACTIVITY_SERVICE);
			
			activityManager.getMemoryInfo(memoryInfo);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			memoryInfo = null;
		}
		
		return memoryInfo;
	}

	static public long getAvailableInternalSpaceSize()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		// Both factors are long, so large volumes do not wrap: 1,000,000 blocks of 4096 bytes give
		// 4,096,000,000, which is past the int range.
		return availableBlocks * blockSize;
	}
	
	static public long getTotalInternalSpaceSize()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();

		return totalBlocks * blockSize;
	}

	static public boolean externalSpaceAvailable() 
	{
	    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Returns 0 when external storage is not mounted, so a result of 0 can mean either unmounted
	 * or full.
	 */
	static public long getAvailableExternalMemorySize()
	{
		long res = 0;
		
		if (externalSpaceAvailable()) 
		{
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			res = availableBlocks * blockSize;
		}
		
		return res; 
	}
	
	static public long getTotalExternalMemorySize() 
	{
		long res = 0;
		
		if (externalSpaceAvailable()) 
		{
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();

			res = totalBlocks * blockSize;
		}
		
		return res;
	}

	/**
	 * Decodes the raw resource without flipping it, unlike getTextureFromBitmapResource; the
	 * stream is closed in finally and a close failure is ignored.
	 */
	static public Bitmap getTexFromRes(int nRes)
	{
		Bitmap bmp = null;
		InputStream is = m_Ctx.getResources().openRawResource(nRes);
		try
		{
			bmp = BitmapFactory.decodeStream(is);
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{}
		}
		
		return bmp;
	}
	
	/**
	 * Returns a vertically flipped copy built with yFlipMatrix. The return value is computed
	 * before finally runs, so the decoded original is recycled only after the copy exists.
	 */
	static public Bitmap getTextureFromBitmapResource(Context context, int resourceId) 
	{
		Bitmap bitmap = null;
		
		try
		{
			bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), yFlipMatrix, false);
		} 
		finally
		{
			if (null != bitmap)
			{
				bitmap.recycle();
			}
		}
	}
	
	// Flips a bitmap vertically
	private static Matrix yFlipMatrix = new Matrix();
	/**
	 * Runs once when the class initializes, so the matrix is already scaled by -1 on y before any
	 * method uses it.
	 */
	static 
	{
		yFlipMatrix.postScale(1f, -1f);
	}

	// res.bin starts with a little-endian header size followed by the header
	static public byte[] GetResHeader()
	{
		byte[] pBuf = null;

		AssetManager am = m_Act.getAssets();
		InputStream is = null;
		
		try
		{
			is = am.open("res.bin");
			
			byte[] b = new byte[4];
			// read may return fewer bytes than asked, so the loop repeats until 4 bytes arrive or
			// the stream ends; bytes never read stay zero.
			for (int nRead = 0, n; nRead < 4 && (n = is.read(b, nRead, 4 - nRead)) > 0; nRead += n);
			// The prefix is little-endian, so the bytes 10 00 00 00 give a header size of 16.
			int nHeaderSize = GetInt32(b, 0);
			Log.d(TAG, "nHeaderSize:" + nHeaderSize);
			
			// The buffer holds only the header; the 4-byte size prefix is not part of it. A
			// negative size throws, and the catch turns that into a null result.
			pBuf = new byte[nHeaderSize];
			for (int nRead = 0, n; nRead < nHeaderSize && (n = is.read(pBuf, nRead, nHeaderSize - nRead)) > 0; nRead += n);
		}
		catch (Exception e)
		{
			Log.d(TAG, e.getMessage());
			pBuf = null;
		}
		finally
		{
			try
			{
				if (is != null) is.close();
			}
			catch (IOException e)
			{
				Log.d(TAG, e.getMessage());
			}
		}
		
		return pBuf;
	}
	
	/**
	 * nFileOffset counts from the start of res.bin, including the size prefix. The asset is
	 * reopened on each call. If the file ends early, the rest of pBuf stays zero instead of
	 * failing.
	 */
	static public byte[] GetResource(int nFileOffset, int nSize)
	{
		byte[] pBuf = null;

		AssetManager am = m_Act.getAssets();
		InputStream is = null;
		
		try
		{
			is = am.open("res.bin");
			pBuf = new byte[nSize];
			// skip and read may stop short, so both go on until done or at the end
			for (long nSkip = nFileOffset, n; nSkip > 0 && (n = is.skip(nSkip)) > 0; nSkip -= n);
			for (int nRead = 0, n; nRead < nSize && (n = is.read(pBuf, nRead, nSize - nRead)) > 0; nRead += n);
		}
		catch (Exception e)
		{
			Log.d(TAG, e.getMessage());
			pBuf = null;
		}
		finally
		{
			try
			{
				if (is != null) is.close();
			}
			catch (IOException e)
			{
				Log.d(TAG, e.getMessage());
			}
		}
		
		return pBuf;
	}

	/**
	 * Returns an empty string when the asset cannot be opened or read.
	 */
	public static String getStringFromAsset(Activity act, String strFileName)
	{
		String str = "";

		AssetManager am = act.getAssets();
		InputStream is = null;
		
		try
		{
			is = am.open(strFileName);
			str = convertStreamToString(is);
		}
		catch (Exception e)
		{
			Log.d(TAG, e.getMessage());
		}
		finally
		{
			try
			{
				if (is != null) is.close();
			}
			catch (IOException e)
			{
				Log.d(TAG, e.getMessage());
			}
		}
		
		return str;
	}

	/**
	 * Copies one byte at a time and closes the stream itself. On an IOException it keeps the bytes
	 * read so far. toString decodes with the platform default charset.
	 */
	static public String convertStreamToString(InputStream is) 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try
		{
			int chr;
			while ( (chr = is.read()) != -1 ) baos.write(chr);
		} 
		catch (IOException e)
		{
			Log.d(TAG, e.getMessage());
		} 
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				Log.d(TAG, e.getMessage());
			}
		}
		
		return baos.toString();
	}
	
	static public void PutBytes(byte[] byBuf, int nOffSet, byte[] byValue)
	{
		System.arraycopy(byValue, 0, byBuf, nOffSet, byValue.length);
	}
	
	/**
	 * Writes the value big-endian: 0x01020304 becomes 01 02 03 04, while PutInt32 below writes 04
	 * 03 02 01.
	 */
	static public void PutInt32_Big(byte[] byBuf, int nOffSet, int nValue)
	{
		byBuf[nOffSet + 0] = (byte)(nValue >> 24);
		byBuf[nOffSet + 1] = (byte)(nValue >> 16);
		byBuf[nOffSet + 2] = (byte)(nValue >> 8);
		byBuf[nOffSet + 3] = (byte)(nValue & 0xff);
	}
	
	static public void PutInt32(byte[] byBuf, int nOffSet, int nValue)
	{
		byBuf[nOffSet + 3] = (byte)(nValue >> 24);
		byBuf[nOffSet + 2] = (byte)(nValue >> 16);
		byBuf[nOffSet + 1] = (byte)(nValue >> 8);
		byBuf[nOffSet + 0] = (byte)(nValue & 0xff);
	}
	
	/**
	 * Only the low 16 bits are stored; higher bits are dropped.
	 */
	static public void PutInt16(byte[] byBuf, int nOffSet, int nValue)
	{
		byBuf[nOffSet + 1] = (byte)(nValue >> 8);
		byBuf[nOffSet + 0] = (byte)(nValue & 0xff);
	}
	
	static public int GetInt32(byte[] byBuf, int nOffSet)
	{
		return (((byBuf[nOffSet + 3] & 0xff) << 24) |
				((byBuf[nOffSet + 2] & 0xff) << 16) |
				((byBuf[nOffSet + 1] & 0xff) << 8) |
				((byBuf[nOffSet + 0] & 0xff)));
	}
	
	static public int GetInt32_Big(byte[] byBuf, int nOffSet)
	{
		return (((byBuf[nOffSet + 0] & 0xff) << 24) |
				((byBuf[nOffSet + 1] & 0xff) << 16) |
				((byBuf[nOffSet + 2] & 0xff) << 8) |
				((byBuf[nOffSet + 3] & 0xff)));
	}
	
	/**
	 * The short cast sign-extends the result: bytes FF FF read back as -1, whereas GetUint16 on
	 * the same bytes returns 65535.
	 */
	static public int GetInt16(byte[] byBuf, int nOffSet)
	{
		return (short)(((byBuf[nOffSet + 1] & 0xff) << 8) |
						((byBuf[nOffSet + 0] & 0xff)));
	}

	static public int GetInt16_Big(byte[] byBuf, int nOffSet)
	{
		return (short)(((byBuf[nOffSet + 0] & 0xff) << 8) |
						((byBuf[nOffSet + 1] & 0xff)));
	}
	
	static public int GetUint16(byte[] byBuf, int nOffSet)
	{
		short shValue = (short)(((byBuf[nOffSet + 1] & 0xff) << 8) |
								((byBuf[nOffSet + 0] & 0xff)));
		
		return GetUnsigned(shValue);
	}
	
	static public int GetUint16_Big(byte[] byBuf, int nOffSet)
	{
		short shValue = (short)(((byBuf[nOffSet + 0] & 0xff) << 8) |
								((byBuf[nOffSet + 1] & 0xff)));
		
		return GetUnsigned(shValue);
	}
	
	/**
	 * Gives the same results as the masking GetUnsigned overloads, for example byte -1 becomes 255
	 * and short -1 becomes 65535.
	 */
	static public int GetUnsignedValue(byte byValue)
	{
		return byValue < 0 ? byValue + 256 : byValue;
	}
	
	static public int GetUnsignedValue(short shValue)
	{
		return shValue < 0 ? 65536 + shValue : shValue;
	}
	
	static public int GetUnsigned(byte byValue)
	{
		return 0x000000ff & byValue;
	}

	static public int GetUnsigned(short shValue)
	{
		return 0x0000ffff & shValue;
	}

	/**
	 * The long mask keeps all 32 bits positive: -1 becomes 4294967295.
	 */
	static public long GetUnsigned(int nValue)
	{
		return 0xffffffffl & nValue;
	}
	
	/**
	 * Matches exact names in the app's private files directory only; files written by
	 * WriteFile_Dir go elsewhere.
	 */
	static public boolean IsFile(String fileName)
	{
		return Arrays.asList(m_Ctx.fileList()).contains(fileName);
	}

	static public boolean DeleteFile(String fileName)
	{
		return m_Ctx.deleteFile(fileName);
	}
	
	/**
	 * getDir creates the folder if it is missing, and the file is overwritten. Errors are
	 * swallowed, so the caller gets no sign that a write failed.
	 */
	static public void WriteFile_Dir(String fileName, byte[] data, String folderName)
	{
		File myDir = m_Ctx.getDir(folderName, Context.MODE_PRIVATE);
		
		String path = myDir.getAbsolutePath();

		FileOutputStream fos = null;
	    try
	    {
	    	File f = new File(path + "/" + fileName);
	    	
	    	fos = new FileOutputStream(f);
	    	fos.write(data);
	    	fos.close();
	    }
      	catch(Exception e)
		{
	        if (null != fos)	try { fos.close(); } catch(Exception ew) {}
		}
	}
	
	/**
	 * MODE_APPEND adds nLength bytes from nOffset to the end of the file, creating it if it is
	 * absent.
	 */
	static public void WriteAddFile(String strName, byte[] byBuf, int nOffset, int nLength)
	{
		FileOutputStream fos = null;
		try
		{
	    	fos = m_Ctx.openFileOutput(strName, Context.MODE_APPEND);
	    	
	    	fos.write(byBuf, nOffset, nLength);
	    	fos.close();
		}
		catch(Exception e)
		{
			if (null != fos)	try { fos.close(); } catch(Exception ew) {}
		}
	}
	
	/**
	 * A null array is only logged and nothing is written; otherwise MODE_PRIVATE replaces any
	 * earlier contents.
	 */
	static public void WriteFile(String fileName, byte[] data)
	{
	    if (data == null)  
	    {
	    	Log.d(TAG, "WriteFile data == null");
	    }
	    else
	    {   
	    	Log.d(TAG, "WriteFile data:" + data.length);
	    	
	        FileOutputStream fos = null;
	        try
	        {
	        	fos = m_Ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
	        	fos.write(data);
	        	fos.close();
	        }
	      	catch(Exception e)
    		{
	            if (null != fos)	try { fos.close(); } catch(Exception ew) {}
    		}
	    }
	}

	/**
	 * The buffer is sized from available() and filled with a single read. A missing file or any
	 * exception gives null.
	 */
	static public byte[] ReadFile(String strName)
	{
		byte[] b = null;
	    	FileInputStream fis = null;
	    try
	    {
	    	fis = m_Ctx.openFileInput(strName);
	        b = new byte[fis.available()];
	    	fis.read(b, 0, b.length);
	    	fis.close();
	    }
	    catch (Exception e) 
	    {
	            if (null != fis)	try { fis.close(); } catch (Exception ew) {}
	    	    b = null;
	    }
	    
	    if (b != null)
	    {
	    	Log.d(TAG, "ReadFile b:" + b.length);
	    }
	    else
	    {
	    	Log.d(TAG, "ReadFile b == null!");
	    }
	    
	    return b;
	}
	
	/**
	 * Decodes the bytes as EUC-KR; returns null if the platform lacks that charset.
	 */
	static public String GetStrFromBytes(byte[] abyBuf)
	{
		String str = null;
		try
		{
			str = new String(abyBuf, "EUC-KR");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return str;
	}
}
