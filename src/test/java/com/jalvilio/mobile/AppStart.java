package com.jalvilio.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.chat.ChatServer;

/**
 * The start (README): Robolectric as the host creates SmartComApplication from the manifest and
 * starts LoadingActivity from its launcher intent, with the local backend and chat server running
 * (Conscrypt off, for the chat server's JDK TLS); it lets the
 * splash route, follows each activity that is started, prints the route and saves a PNG of the
 * screen it lands on as target/start.png. -Dstart.city=北京 saves that city first, as the city list
 * would, so the route goes to the main host. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestEnv.backend();
		ChatServer chat = ChatServer.start(0);
		System.setProperty("kf.xmpp.host", "127.0.0.1");
		System.setProperty("kf.xmpp.port", String.valueOf(chat.port()));
		String city = System.getProperty("start.city");
		if (city != null) {
			// as the city list leaves it after a city was chosen on an earlier run
			SmartComApplication.serverPath = TestEnv.backend().baseUrl() + "/";
			SmartComApplication.choseCity = city;
			SmartComApplication.mPref.edit().putBoolean("First", false).putInt("OID_VERSION_CODE", 1)
					.putString("chose_city_key", city).putString("chose_host_key", SmartComApplication.serverPath).commit();
		}
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity current = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		System.out.println("start: " + current.getClass().getSimpleName());
		for (int i = 0; i < 10; i++) {
			Intent next = null;
			for (int t = 0; t < 300 && next == null; t++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(10);
				next = shadowOf(current).getNextStartedActivity();
				if (next == null && current instanceof WelcomeActivity) {
					// the user swipes to the last page and taps the 立即体验 that shows there
					ViewPager pager = (ViewPager) current.findViewById(R.id.welcome_viewPager);
					pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
					shadowOf(Looper.getMainLooper()).idle();
					for (int p = 0; p < pager.getChildCount(); p++) {
						View enter = pager.getChildAt(p).findViewById(R.id.welcome_enter);
						if (enter.getVisibility() == View.VISIBLE) {
							enter.performClick();
						}
					}
				}
			}
			if (next == null) {
				break;
			}
			current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			System.out.println("  -> " + current.getClass().getSimpleName());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = current.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("landed on " + current.getClass().getSimpleName() + ", picture: " + png.getAbsolutePath());
		chat.stop();
	}
}
