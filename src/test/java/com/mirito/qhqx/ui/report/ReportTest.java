/*
 * Robolectric tests for two report screens. The first is the detail screen: it shows a disaster
 * record's text, loads the record's large image over HTTP, lets the user drag and pinch-zoom that
 * image, saves it to the media store and shares the text. The second is the image screen: it
 * either starts the camera or reuses a photo path it already holds. The detail test serves the
 * picture from an in-process HttpServer and waits for the bitmap with TestServer.waitFor. It then
 * drives synthetic gestures through touch and reads the resulting image matrix through values.
 * Both tests use the 48 by 36 picture that png encodes, so preview widths are asserted as 48.
 */
package com.mirito.qhqx.ui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirito.qhqx.R;
import com.mirito.qhqx.TestServer;
import com.mirito.qhqx.bean.NaturalDisaster;
import com.mirito.qhqx.common.FileOperation;
import com.mirito.qhqx.view.TouchImageView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	/**
	 * Timestamp for synthetic touches; touch adds 20 ms before each event, so every event is later
	 * than the one before it across the whole test.
	 */
	private long time;

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void detailShowsTextZoomsSavesAndShares() throws Exception {
		NaturalDisaster work = new NaturalDisaster();
		work.setWeather("");
		work.setAddress("西宁市城北区");
		work.setDesc("冰雹");
		// 大图由本地HTTP服务给出
		final byte[] png = png();
		// Port 0 lets the system choose a free port, which the image URL below reads back from
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The declared length equals the byte count, so the client reads exactly the PNG
				// before the exchange is closed.
				exchange.sendResponseHeaders(200, png.length);
				exchange.getResponseBody().write(png);
				exchange.close();
			}
		});
		server.start();
		// The "/" context matches every path, so this image path reaches the handler above.
		work.setImageLarge("http://localhost:" + server.getAddress().getPort() + "/images/1.png");
		// setup runs the create, start and resume steps; the record reaches the activity as the
		// "natural_disaster" extra.
		ActivityController<ReportDetailActivity> controller = Robolectric.buildActivity(ReportDetailActivity.class,
				new Intent().putExtra("natural_disaster", work)).setup();
		final ReportDetailActivity activity = controller.get();
		TextView detail = (TextView) activity.findViewById(R.id.xh_work_detail);
		assertEquals("\n具体地址：西宁市城北区\n描述：冰雹", detail.getText().toString());
		final TouchImageView image = (TouchImageView) activity.findViewById(R.id.xh_work_largeimage);
		// The image loads off the main thread, so poll until the view exposes a bitmap; the server
		// is needed only until then.
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return image.getBitmap() != null;
			}
		});
		server.stop(0);

		// 单指拖动平移, 双指张开放大, 最多到适应大小的4倍
		ImageView view = (ImageView) image.getChildAt(0);
		// The matrix after fitting is the baseline: dragging from (100,100) to (60,80) must move
		// MTRANS_X by exactly 60 - 100 = -40.
		float[] fit = values(view);
		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		touch(image, MotionEvent.ACTION_MOVE, 60, 80);
		assertEquals(fit[Matrix.MTRANS_X] - 40, values(view)[Matrix.MTRANS_X], 0.01);
		touch(image, MotionEvent.ACTION_UP, 60, 80);
		touch(image, MotionEvent.ACTION_DOWN, 0, 100);
		// The pointer index 1 is packed into the action bits, which makes this a second finger
		// going down at (400,100) beside the first at (0,100).
		touch(image, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 100, 400, 100);
		touch(image, MotionEvent.ACTION_MOVE, -50, 100, 450, 100);
		touch(image, MotionEvent.ACTION_MOVE, -100, 100, 500, 100);
		// The expected factor 1.2 is 600 / 500, the finger spread after the second move divided by
		// the spread after the first move.
		assertEquals(fit[Matrix.MSCALE_X] * 1.2f, values(view)[Matrix.MSCALE_X], 0.01);
		touch(image, MotionEvent.ACTION_MOVE, -1000, 100, 1400, 100);
		// A spread of 2400 would give 2400 / 500 = 4.8, but the assertion holds the scale at 4
		// times the fitted scale.
		assertEquals(fit[Matrix.MSCALE_X] * 4, values(view)[Matrix.MSCALE_X], 0.01);

		// 存入相册(Robolectric的媒体库, 图片数据写入内存)
		shadowOf(activity.getContentResolver()).registerOutputStream(
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new ByteArrayOutputStream());
		// The stream registered for image row 1 receives the bytes of the first saved picture.
		activity.findViewById(R.id.xh_workdetail_save).performClick();
		// The first toast appears on the click itself, while the save finishes later, so the test
		// waits until two toasts have been shown.
		assertEquals("正在保存图片…", ShadowToast.getTextOfLatestToast());
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.shownToastCount() == 2;
			}
		});
		assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
		// Exactly one image row in the media store means the save inserted a single entry.
		assertEquals(1, activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				null, null, null).getCount());

		activity.findViewById(R.id.xh_workdetail_share).performClick();
		// Sharing starts a chooser; the actual share intent is in its EXTRA_INTENT, and that
		// intent's text must equal the detail text.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(detail.getText().toString(), share.getStringExtra(Intent.EXTRA_TEXT));

		// the screen closes while a save waits to run: the save still writes the picture
		TestServer.hold();
		// Row 2 gets its own buffer, and hold keeps the save from running until the controller has
		// destroyed the activity.
		shadowOf(activity.getContentResolver()).registerOutputStream(
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), new ByteArrayOutputStream());
		activity.findViewById(R.id.xh_workdetail_save).performClick();
		controller.pause().stop().destroy();
		TestServer.release();
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Four toasts are the two from the first save plus the start and finish toasts of
				// the second save.
				return ShadowToast.shownToastCount() == 4;
			}
		});
		assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoFromCameraOrSavedPath() throws Exception {
		// With no saved path, setup immediately starts the camera with a file target.
		ActivityController<ImageActivity> first = Robolectric.buildActivity(ImageActivity.class).setup();
		Intent camera = shadowOf(first.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The camera must write its photo directly into FileOperation.ROOT_PATH.
		assertEquals(new File(FileOperation.ROOT_PATH), file.getParentFile());
		// 相机写入照片
		file.getParentFile().mkdirs();
		// The test writes the file itself, standing in for the camera, after creating the folder.
		FileOutputStream out = new FileOutputStream(file);
		out.write(png());
		out.close();
		shadowOf(first.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// A width of 48 means the preview decoded the written PNG at its full width.
		assertEquals(48, preview(first.get()));

		// 上次的路径还在(未正常退出): 直接显示该文件, 确定时返回它
		ImageActivity again = Robolectric.buildActivity(ImageActivity.class).setup().get();
		// While the first screen still exists, a new one finds the earlier path and starts no
		// camera.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(48, preview(again));
		again.findViewById(R.id.report_imageView_btn).performClick();
		// Confirming returns RESULT_OK with the photo's path under "imgPath".
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertEquals(file.getPath(), shadowOf(again).getResultIntent().getStringExtra("imgPath"));

		// Once the first screen is destroyed, a fresh one starts the camera again, and a cancelled
		// result makes it finish.
		first.destroy();
		ImageActivity cancelled = Robolectric.buildActivity(ImageActivity.class).setup().get();
		shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
	}

	private static byte[] png() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// ImageIO encodes a 48 by 36 RGB image, which is all black, as PNG in memory.
		ImageIO.write(new BufferedImage(48, 36, BufferedImage.TYPE_INT_RGB), "png", bytes);
		return bytes.toByteArray();
	}

	private static int preview(Activity activity) {
		ImageView view = (ImageView) activity.findViewById(R.id.report_imageView);
		// The cast requires the preview's drawable to be a BitmapDrawable; the result is the
		// bitmap's pixel width.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	private static float[] values(ImageView view) {
		float[] v = new float[9];
		// getValues copies the 3x3 matrix row by row into nine floats, which are indexed with
		// constants such as Matrix.MSCALE_X.
		view.getImageMatrix().getValues(v);
		return v;
	}

	private void touch(TouchImageView view, int action, float... xy) {
		// xy holds one x,y pair per pointer, and pointer ids run from 0 upward, so (0,100,400,100)
		// makes two pointers.
		int[] ids = new int[xy.length / 2];
		PointerCoords[] c = new PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = i;
			c[i] = new PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		// Down time is 0 and the event time grows by 20 ms per call; meta state, precision,
		// device, edge flags, source and flags take neutral values.
		view.dispatchTouchEvent(MotionEvent.obtain(0, time += 20, action, ids.length, ids, c, 0, 1, 1, 0, 0, 0, 0));
	}
}
