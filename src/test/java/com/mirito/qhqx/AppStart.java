/*
 * Runs the app from its guide screen under Robolectric, against a local stub server and a
 * simulated GPS fix. It follows each activity that the previous one starts. On the welcome pager
 * it jumps to the third page and fake-drags left, as a swipe past the last page would. It then
 * lets the main looper run for about two seconds and saves the final screen as a PNG.
 */
package com.mirito.qhqx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.mirito.qhqx.ui.GuideActivity;
import com.mirito.qhqx.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here (README): `mvn test -Dtest=AppStart`. Starts the server replacement, opens
 * the launcher activity, swipes past the guide like a user, and saves what shows to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestServer.start();
		// 设备已有定位（西宁附近），首页的定位站点据此显示
		TestServer.fix(36.62, 101.78);
		Activity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
		Intent next;
		// Each round builds the activity named in the last started intent, so the chain ends once
		// an activity starts nothing more.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			Class<?> type = Class.forName(next.getComponent().getClassName());
			activity = (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup().get();
			if (activity instanceof WelcomeActivity) {
				save(activity, "start-guide.png");
				ViewPager pager = (ViewPager) activity.findViewById(R.id.welcome_viewpager);
				// Index 2 is the third page, and the fake drag of -100 moves left like a swipe
				// toward a next page.
				pager.setCurrentItem(2, false);
				pager.beginFakeDrag();
				pager.fakeDragBy(-100);
			}
		}
		// Forty rounds of idling with 50ms sleeps give background loads about two seconds to post
		// their results.
		for (int i = 0; i < 40; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		save(activity, "start.png");
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The PNG is written at quality 100 into the build's target directory.
		FileOutputStream out = new FileOutputStream(new File("target", name));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen of " + activity.getClass().getSimpleName() + " saved to target/" + name);
	}
}
