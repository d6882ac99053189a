/*
 * Drives the Main activity through Robolectric and checks what it does by the lines it logs under
 * the WIPI tag, the dialogs it shows, the media players it holds and the files it writes. Each
 * test starts Main with setup(), then feeds it touches, back presses, lifecycle steps or binder
 * answers. It reads the results through shadows, or by reflection on private fields. The paid
 * flag, the security manager and the cheontwo.server property are put back in finally blocks, so
 * later tests start from their defaults.
 */
package com.tordero.CheonTwo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.feelingk.iap.IAPActivity;
import com.skt.arm.ArmService;
import com.tordero.MoJava.TAudio;
import com.tordero.MoJava.TMng;
import com.tordero.MoJava.TRender;
import com.tordero.MoJava.TUtil;
import com.tordero.host.EchoServer;
import com.tordero.host.GLStub;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** Main and its parts, joined as the program joins them, with the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	// display 320x470 maps to the 400x240 back screen: (160,235) is (200,120), (300,10) the shop spot
	private static final int MID_X = 160, MID_Y = 235, SHOP_X = 300, SHOP_Y = 10;

	/**
	 * Gives every media data source a 200 ms duration and no preparation delay, so the shadowed
	 * MediaPlayer can prepare and play the game's clips.
	 */
	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/**
	 * setup() runs create, start and resume and makes the activity visible, so each test begins
	 * with Main fully started.
	 */
	private static ActivityController<Main> Start() {
		return Robolectric.buildActivity(Main.class).setup();
	}

	/**
	 * True when any line logged under the WIPI tag equals the message exactly; a prefix or a
	 * substring does not match.
	 */
	private static boolean Logged(String strMsg) {
		return ShadowLog.getLogsForTag("WIPI").stream().anyMatch(item -> item.msg.equals(strMsg));
	}

	/**
	 * Polls up to 100 times with 50 ms sleeps, about 5 seconds in all, for lines logged from
	 * another thread such as the login, then checks once more after the loop.
	 */
	private static boolean WaitLogged(String strMsg) throws InterruptedException {
		for(int i=0; i<100 && !Logged(strMsg); i++)
			Thread.sleep(50);
		return Logged(strMsg);
	}

	/**
	 * Sends a single-pointer event with the given action and display coordinates straight to
	 * Main.onTouchEvent.
	 */
	private static void Touch(Main main, int nAction, int nX, int nY) {
		main.onTouchEvent(MotionEvent.obtain(0, 0, nAction, nX, nY, 0));
	}

	/**
	 * Clicks a button of the newest dialog and idles the main looper, so the click's handler has
	 * run before the caller asserts.
	 */
	private static void Click(int nButton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(nButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the named TAudio array field of the audio manager by reflection and returns its first
	 * clip.
	 */
	private static TAudio Clip(String strRing) {
		TAudio[] aClip = ReflectionHelpers.getField(TMng.m_AudioMng, strRing);
		return aClip[0];
	}

	@Test
	public void startGivesEngineHeaderAndDisplay() {
		Main main = Start().get();
		int nW = main.getWindowManager().getDefaultDisplay().getWidth();
		int nH = main.getWindowManager().getDefaultDisplay().getHeight();
		assertTrue(Logged("StartNative display " + nW + "x" + nH + ", back 400x240"));
		assertTrue(Logged("resource 0: offset 12, size 1032, loaded"));
		// Background music is already playing once setup returns.
		assertTrue(Clip("m_aBgClip").m_Player.isPlaying());
	}

	@Test
	public void licenceRefusalClosesOnOk() {
		Main main = Start().get();
		// Right after start, before any binder is connected, the dialog shows this message.
		assertEquals("ARM 연동실패!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Cleared first so the assertion below shows that the refusal itself sets it.
		Main.m_bMsgFinish = false;
		// Hands Main the binder directly; its executeArm refuses, and the new dialog's message
		// ends with that refusal's code in parentheses.
		main.new ArmServiceConnection().onServiceConnected(null, new ArmService().onBind(null));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("(14)"));
		assertTrue(Main.m_bMsgFinish);
		// The only button on the refusal dialog finishes the activity.
		Click(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(main.isFinishing());
	}

	@Test
	public void frameReachesTextureBehindTheGate() {
		Main main = Start().get();
		GLStub gl = new GLStub();
		// The renderer is a private field of Main; the test calls its GL callbacks itself with the
		// recording GL object, as the GL thread would.
		TRender render = ReflectionHelpers.getField(main, "m_Render");
		render.onSurfaceCreated(gl.m_GL, null);
		// 320x470 is the display size that the coordinate constants assume.
		render.onSurfaceChanged(gl.m_GL, 320, 470);
		// With the flag cleared, a frame is drawn and uploaded as a texture.
		Main.m_bMsgFinish = false;
		Touch(main, MotionEvent.ACTION_DOWN, MID_X, MID_Y);
		render.onDrawFrame(gl.m_GL);
		// res.bin's sprite colour at the touched spot
		int nAt = 4 * (120 * 512 + 200);
		assertArrayEquals(new byte[] { (byte)0xe0, 0x30, 0x30, (byte)0xff }, Arrays.copyOfRange(gl.m_abTexture, nAt, nAt + 4));

		// With the flag set, onDrawFrame skips the upload, so the texture field cleared here stays
		// null.
		Main.m_bMsgFinish = true;
		gl.m_abTexture = null;
		render.onDrawFrame(gl.m_GL);
		assertNull(gl.m_abTexture);
	}

	@Test
	public void onePointerReachesEngine() {
		Main main = Start().get();
		// Display (32,47) maps to back (32*400/320, 47*240/470) = (40,24), and (64,94) maps to
		// (80,48).
		Touch(main, MotionEvent.ACTION_DOWN, 32, 47);
		Touch(main, MotionEvent.ACTION_MOVE, 64, 94);
		Touch(main, MotionEvent.ACTION_UP, 64, 94);
		// The number after touch is the MotionEvent action: 0 down, 2 move, 1 up.
		assertTrue(Logged("touch 0 at 32,47, back 40,24"));
		assertTrue(Logged("touch 2 at 64,94, back 80,48"));
		assertTrue(Logged("touch 1 at 64,94, back 80,48"));
	}

	// several pointers: with the middle of three lifted, ids 0 and 2 stand at indices 0 and 1
	@Test
	public void pointerByIndexNotId() {
		Main main = Start().get();
		MotionEvent.PointerProperties[] aProp = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] aCoord = new MotionEvent.PointerCoords[2];
		for(int i=0; i<2; i++){
			aProp[i] = new MotionEvent.PointerProperties();
			aProp[i].id = i * 2;
			aCoord[i] = new MotionEvent.PointerCoords();
			aCoord[i].x = 32 + i * 32;
			aCoord[i].y = 47 + i * 47;
		}
		// Pointer-up for index 1, whose id is 2; the log must show (64,94) with the masked action
		// 1, and reading id 2 as an index would fall outside the two pointers.
		int nAction = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		main.onTouchEvent(MotionEvent.obtain(0, 0, nAction, 2, aProp, aCoord, 0, 0, 1, 1, 0, 0, 0, 0));
		assertTrue(Logged("touch 1 at 64,94, back 80,48"));
	}

	@Test
	public void purchaseUnpaidCancelsPaidFinishes() {
		Main main = Start().get();
		// Unpaid: the shop touch names the item, the purchase dialog cancels and buy.log is not
		// written.
		Touch(main, MotionEvent.ACTION_DOWN, SHOP_X, SHOP_Y);
		assertEquals("물약", Main.m_strCashName);
		assertTrue(Logged("cash cancel"));
		assertNull(TUtil.ReadFile("buy.log"));

		// The paid flag is private and static, so it is set by reflection and put back in finally
		// so that no other test sees a paid store.
		ReflectionHelpers.setStaticField(IAPActivity.class, "m_bPaid", true);
		try{
			Touch(main, MotionEvent.ACTION_DOWN, SHOP_X, SHOP_Y);
		}finally{
			ReflectionHelpers.setStaticField(IAPActivity.class, "m_bPaid", false);
		}
		// A completed purchase writes the product id and a newline to buy.log.
		assertEquals(Main.m_strCashPid + "\n", new String(TUtil.ReadFile("buy.log")));
	}

	@Test
	public void backCancelKeepsPlayingOkEnds() {
		Main main = Start().get();
		main.onBackPressed();
		// Cancel closes the dialog without closing the game.
		Click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(Logged("close"));
		assertFalse(main.isFinishing());

		main.onBackPressed();
		// System.exit would end the test JVM; this manager allows every permission but turns an
		// exit into an exception that carries its status.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) {}
			@Override public void checkExit(int nStatus) { throw new SecurityException("exit " + nStatus); }
		});
		try{
			// OK must reach System.exit; the catch checks that the status is 0.
			Click(DialogInterface.BUTTON_POSITIVE);
			fail("no exit");
		}catch(SecurityException e){
			assertEquals("exit 0", e.getMessage());
		}finally{
			// Removed even when the test fails, so the manager does not outlive this test.
			System.setSecurityManager(null);
		}
		assertTrue(Logged("close"));
	}

	@Test
	public void pauseStopsMusicResumePlays() {
		ActivityController<Main> ctrl = Start();
		// Pausing stops the background player and logs paused; resuming starts it again.
		ctrl.pause();
		assertFalse(Clip("m_aBgClip").m_Player.isPlaying());
		assertTrue(Logged("paused"));
		ctrl.resume();
		assertTrue(Clip("m_aBgClip").m_Player.isPlaying());
	}

	@Test
	public void soundLoopsBackgroundAndPlaysEffects() {
		Main main = Start().get();
		TAudio bg = Clip("m_aBgClip");
		// Background music loops at full volume on both channels; a touch plays an effect clip
		// once, at equal volume left and right.
		assertTrue(bg.m_bLoop);
		assertEquals(1.0f, shadowOf(bg.m_Player).getLeftVolume(), 0.001f);
		assertEquals(1.0f, shadowOf(bg.m_Player).getRightVolume(), 0.001f);
		Touch(main, MotionEvent.ACTION_DOWN, MID_X, MID_Y);
		TAudio ef = Clip("m_aSndClip");
		assertTrue(ef.m_Player.isPlaying());
		assertFalse(ef.m_bLoop);
		assertEquals(shadowOf(ef.m_Player).getLeftVolume(), shadowOf(ef.m_Player).getRightVolume(), 0.001f);
	}

	@Test
	public void engineSaveIsCheckedWrittenAndLoaded() throws Exception {
		// A 3-byte save file is placed before start so the engine finds one that is too short.
		File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), "save.dat");
		try(FileOutputStream fos = new FileOutputStream(save)){
			fos.write(new byte[3]);
		}
		// The first start removes the 3-byte save, and its pause writes a 12-byte one; the second
		// start loads that one.
		Start().pause();
		assertTrue(Logged("save of 3 bytes removed"));
		assertEquals(12, save.length());
		Start();
		assertTrue(ShadowLog.getLogsForTag("WIPI").stream().anyMatch(item -> item.msg.startsWith("save loaded")));
	}

	@Test
	public void loginThroughServerAndRefusedConnect() throws Exception {
		try{
			// The echo server returns the login bytes unchanged, which Main reports as same bytes.
			System.setProperty("cheontwo.server", new EchoServer().GetAddress());
			Start();
			assertTrue(WaitLogged("login answered: same bytes"));

			// Binding port 0 picks a free port; closing it leaves a port with no listener, so the
			// connect is refused and gives -1.
			ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			closed.close();
			System.setProperty("cheontwo.server", "127.0.0.1:" + closed.getLocalPort());
			Start();
			assertTrue(WaitLogged("login: connect to 127.0.0.1:" + closed.getLocalPort() + " gave -1, login dropped"));
		}finally{
			// Cleared so later tests start Main without this server address.
			System.clearProperty("cheontwo.server");
		}
	}

	@Test
	public void deviceFactsReachEngine() {
		Context app = RuntimeEnvironment.getApplication();
		// Telephony, memory and storage facts are planted in the shadows before start, which reads
		// them.
		shadowOf((TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
		shadowOf((TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("SKT");
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		mem.availMem = 1234;
		mem.lowMemory = true;
		shadowOf((ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
		// Data directory: 100 blocks, 50 free and 40 available. Storage logs 100*4096 = 409600
		// total and 40*4096 = 163840 free, so the available count is the one logged as free, with
		// the shadow's 4096-byte blocks.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 40);

		Main main = Start().get();
		assertTrue(Logged("model: " + Build.MODEL));
		assertTrue(Logged("provider: SKT"));
		assertTrue(Logged("number: 01012345678"));
		assertTrue(Logged("build: " + Build.ID));
		// Total memory was never set, so it logs 0; lowMemory true logs as 1.
		assertTrue(Logged("memory total 0, free 1234, low 1"));
		assertTrue(Logged("storage total 409600, free 163840"));
		assertTrue(Logged("net state 0: 1"));
		Touch(main, MotionEvent.ACTION_DOWN, MID_X, MID_Y);
		// A touch vibrates for 30 ms.
		assertEquals(30, shadowOf((Vibrator)main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	// without the store app nothing starts
	@Test
	public void storePageForProductAndSearch() {
		Main main = Start().get();
		// No store activity resolves yet, so nothing starts.
		main.requestColl(main, "0000000001", null);
		assertNull(shadowOf(main).getNextStartedActivity());
		ComponentName store = new ComponentName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
		// Registering the store's launcher activity lets the next call start an intent.
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(store);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(store, filter);

		main.requestColl(main, "0000000001", null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("COLLAB_ACTION", intent.getAction());
		// The URL extra is bytes: PRODUCT_VIEW, the product id and 0; a null product with a search
		// term gives SEARCH_ACTION/0/term instead.
		assertEquals("PRODUCT_VIEW/0000000001/0", new String(intent.getByteArrayExtra("com.skt.skaf.COL.URL")));
		main.requestColl(main, null, "CheonTwo");
		assertEquals("SEARCH_ACTION/0/CheonTwo", new String(shadowOf(main).getNextStartedActivity().getByteArrayExtra("com.skt.skaf.COL.URL")));
	}
}
