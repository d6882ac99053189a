/*
 * The start: stands in for the device that hosts the game. Robolectric runs Main, this
 * drives TRender as the GL thread would on GLStub, and prints the log and the dialog shown.
 * Run it with: mvn -B -q test -Dtest=Start
 */
package com.tordero.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Display;

import com.tordero.CheonTwo.Main;
import com.tordero.MoJava.TRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
		System.setProperty("cheontwo.server", new EchoServer().GetAddress());

		Main main = Robolectric.buildActivity(Main.class).setup().get();

		GLStub gl = new GLStub();
		TRender render = ReflectionHelpers.getField(main, "m_Render");
		Display display = main.getWindowManager().getDefaultDisplay();
		render.onSurfaceCreated(gl.m_GL, null);
		render.onSurfaceChanged(gl.m_GL, display.getWidth(), display.getHeight());
		for(int i=0; i<25; i++){
			render.onDrawFrame(gl.m_GL);
			Thread.sleep(40);
		}

		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("On screen: [" + shadowOf(dlg).getTitle() + "] " + shadowOf(dlg).getMessage());
	}
}
