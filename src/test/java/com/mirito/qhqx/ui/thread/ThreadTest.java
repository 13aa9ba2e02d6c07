/*
 * Robolectric tests of the disaster board. They cover paging and pull-to-refresh, sharing, liking
 * once behind a login, and the post button's camera and album paths. They also cover posting a
 * photo that then appears on the board, and the publish screen's checkboxes. Each test starts with
 * openBoard, which sets controller, main and board. The other helpers read the list through those
 * fields: list and adapter unwrap the pull-to-refresh view and its header wrapper, text renders a
 * fresh row view, and pull fakes a finger drag. TestServer.hold and release delay server answers,
 * so the tests can make a like answer arrive after a refresh.
 */
package com.mirito.qhqx.ui.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;

import android.content.Intent;
import android.database.Cursor;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirito.qhqx.R;
import com.mirito.qhqx.TestServer;
import com.mirito.qhqx.bean.RealState;
import com.mirito.qhqx.bean.ThreadInfo;
import com.mirito.qhqx.ui.LoginActivity;
import com.mirito.qhqx.ui.LoginTest;
import com.mirito.qhqx.ui.MainActivity;
import com.mirito.qhqx.ui.home.NewHomeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ThreadTest {
	/**
	 * Kept so that tests can recreate the main activity while a camera request is pending.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ThreadFragment board;

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** Located in 西宁市, opens the board from the menu; waits for its first page and the located weather. */
	private void openBoard() throws Exception {
		// Fixing the location before the main activity is built places the user in the city named
		// above.
		TestServer.fix(36.62, 101.78);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.onMenuClick(main.findViewById(R.id.menu_disaster));
		TestServer.idle();
		// The board fragment is found by the tag "ThreadFragment" after the menu click has
		// attached it.
		board = (ThreadFragment) main.getSupportFragmentManager().findFragmentByTag("ThreadFragment");
		// Waits for ten rows, which is the size of the first page as reload also assumes.
		rows(10);
	}

	private ListView list() {
		// PullToRefreshListView wraps the real ListView; getRefreshableView returns the inner list
		// that holds the rows.
		return ((PullToRefreshListView) board.getView().findViewById(R.id.lv_thread_list)).getRefreshableView();
	}

	private ListAdapter adapter() {
		// The inner list wraps the data adapter in a HeaderViewListAdapter; unwrapping it makes
		// positions count data rows only.
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	private void rows(final int atLeast) throws Exception {
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Besides the row count, the test also waits for the located page's RealState,
				// which the post test compares with the board's weather text.
				return adapter().getCount() >= atLeast && NewHomeFragment.getInstance().getLocFragment().getRealState() != null;
			}
		});
	}

	private String text(int position, int id) {
		// Builds a new row view with a null convertView instead of reading on-screen children, so
		// any position can be read.
		return ((TextView) adapter().getView(position, null, list()).findViewById(id)).getText().toString();
	}

	/** Drags the list by dy pixels, as a finger does, and lets go. */
	private void pull(int dy) {
		// All events share time t; the 20 moves step y by dy * i / 20, so with dy = 400 each step
		// is 20 px, and a positive dy drags downward.
		View v = board.getView().findViewById(R.id.lv_thread_list);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int i = 1; i <= 20; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 20, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
	}

	/** Pulls the list down and waits for page 1 afresh. */
	private void reload() throws Exception {
		// The first item is compared by identity, so the wait ends only when page 1 has been
		// rebuilt with new objects and exactly ten rows.
		final Object first = adapter().getItem(0);
		pull(400);
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter().getCount() == 10 && adapter().getItem(0) != first;
			}
		});
	}

	/** Logs in through the login screen the given view opens. */
	private void loginVia(View v) throws Exception {
		// Clicking while logged out starts LoginActivity, which LoginTest.login then completes.
		v.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginTest.login(Robolectric.buildActivity(LoginActivity.class, next).setup().get());
	}

	/** Picks "拍照" or "相册" from the post button and returns the picker's intent. */
	private Intent pick(int which) {
		// The post button shows a dialog whose item 0 is the camera and item 1 is the album.
		board.getRefreshButton().performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return shadowOf(main).getNextStartedActivity();
	}

	private static void png(File file) throws Exception {
		// Creates any missing parent folders, then writes a fixed PNG to the given file.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
		out.close();
	}

	@Test
	public void boardPagesAndLikeOnce() throws Exception {
		openBoard();
		// Selecting the last loaded row and scrolling past it puts the list at its end, where
		// dragging up by 400 loads a second page, hence at least 11 rows.
		list().setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		list().scrollListBy(2000);
		shadowOf(Looper.getMainLooper()).idle();
		pull(-400);
		rows(11);
		// After going back to the top, reload leaves exactly one page again.
		list().setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		reload();

		adapter().getView(0, null, list()).findViewById(R.id.iv_share_item_lv_discover).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(main.getString(R.string.text_share_subject), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		// The share text joins abstract, address and weather with single spaces inside a chooser
		// titled with text_share_subject.
		assertEquals(text(0, R.id.tv_abstract_item_lv_discover) + " " + text(0, R.id.tv_addr_item_lv_discover) + " "
				+ text(0, R.id.tv_weather_item_lv_discover), share.getStringExtra(Intent.EXTRA_TEXT));

		int like = R.id.iv_like_item_lv_discover, count = R.id.tv_like_count_item_lv_discover;
		loginVia(adapter().getView(0, null, list()).findViewById(like));
		// Prefixing "0" lets an empty count parse as 0; "5" becomes "05", which parses as 5.
		int likes = Integer.parseInt(0 + text(0, count));
		adapter().getView(0, null, list()).findViewById(like).performClick();
		LoginTest.toast("点赞成功");
		ImageView liked = (ImageView) adapter().getView(0, null, list()).findViewById(like);
		assertEquals(R.drawable.ic_liked, shadowOf(liked.getDrawable()).getCreatedFromResId());
		// performClick returns false because no click listener is left on the liked icon, so the
		// same row cannot be liked twice.
		assertFalse(liked.performClick());
		assertEquals(String.valueOf(likes + 1), text(0, count));
		reload();
		// After a fresh page 1, the count keeps the extra like, so the server holds it as well.
		assertEquals(String.valueOf(likes + 1), text(0, count));

		// a row whose count is empty counts its like from nothing
		((ThreadInfo) adapter().getItem(1)).setZancount("");
		// Clearing the toasts lets LoginTest.toast wait for the new answer; starting from an empty
		// count, the row then shows "1".
		ShadowToast.reset();
		adapter().getView(1, null, list()).findViewById(like).performClick();
		LoginTest.toast("点赞成功");
		assertEquals("1", text(1, count));

		// the like's answer comes after a pull-down has emptied the list: the reloaded rows stand as given
		likes = Integer.parseInt(0 + text(2, count));
		// The like request is held while a pull-down empties and reloads the list; after release,
		// row 2 shows the server's count, which is one more than before.
		TestServer.hold();
		adapter().getView(2, null, list()).findViewById(like).performClick();
		ShadowToast.reset();
		pull(400);
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter().getCount() == 0;
			}
		});
		TestServer.release();
		LoginTest.toast("点赞成功");
		rows(10);
		assertEquals(String.valueOf(likes + 1), text(2, count));
	}

	@Test
	public void postButtonNeedsUserThenCameraOrAlbum() throws Exception {
		openBoard();
		// The post button first requires a login, then shows the camera or album choice.
		loginVia(board.getRefreshButton());
		Intent camera = pick(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals("请重新拍照", ShadowToast.getTextOfLatestToast());
		// A cancelled camera result shows a toast and starts no publish screen.
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// the gallery holds the photo; the picker returns its document
		ContentValues values = new ContentValues();
		// Inserting a media row and writing a PNG at its DATA path gives the album result a real
		// file to resolve.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "pick.png");
		Uri image = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor c = main.getContentResolver().query(image, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		png(new File(c.getString(0)));
		Intent album = pick(1);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, album.getAction());
		shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(
				Uri.parse("content://com.android.providers.media.documents/document/image%3A" + ContentUris.parseId(image))));
		Intent publish = shadowOf(main).getNextStartedActivity();
		assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
		// The publish screen receives the file path under "pulish_image_path".
		assertEquals(c.getString(0), publish.getStringExtra("pulish_image_path"));

		// the screen is made anew while the camera runs; the photo still comes to the publish screen
		camera = pick(0);
		// The photo is written to the camera's EXTRA_OUTPUT path before the activity is recreated,
		// and the recreated activity must still pass that path on.
		String photo = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		png(new File(photo));
		main = controller.recreate().get();
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(photo, shadowOf(main).getNextStartedActivity().getStringExtra("pulish_image_path"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPhotoPostedStandsInBoard() throws Exception {
		openBoard();
		// The located weather is captured now so the posted row's weather text can be checked
		// after reload.
		RealState here = NewHomeFragment.getInstance().getLocFragment().getRealState();
		loginVia(board.getRefreshButton());
		Intent camera = pick(0);
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(((ImageView) publish.findViewById(R.id.iv_photo_publish)).getDrawable() != null);
		assertEquals("西宁市", ((TextView) publish.findViewById(R.id.tv_addr_publish)).getText().toString());
		// The nanoTime suffix makes the post unique, so the reloaded first row can only be this
		// post.
		String text = "南山积雪 " + System.nanoTime();
		((EditText) publish.findViewById(R.id.et_content_publish)).setText(text);
		publish.findViewById(R.id.btn_share_publish).performClick();
		LoginTest.toast("发布成功");
		assertTrue(publish.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

		reload();
		assertEquals(text, text(0, R.id.tv_abstract_item_lv_discover));
		assertEquals("西宁市", text(0, R.id.tv_addr_item_lv_discover));
		// The row's weather text is the day description, a space, then the temperature followed by
		// "℃".
		assertEquals(here.getTempDescDay() + " " + here.getTemperature() + "℃", text(0, R.id.tv_weather_item_lv_discover));
	}

	@Test
	public void publishNeedsImageFieldsFollowCheckboxes() throws Exception {
		openBoard();
		// Built without an intent, so the screen starts with no image.
		ActivityController<PublishActivity> c = Robolectric.buildActivity(PublishActivity.class).setup();
		PublishActivity publish = c.get();
		View addr = publish.findViewById(R.id.tv_addr_publish);
		View text = publish.findViewById(R.id.et_content_publish);
		((CheckBox) publish.findViewById(R.id.cb_addr_publish)).setChecked(false);
		((CheckBox) publish.findViewById(R.id.cb_text_publish)).setChecked(false);
		// Unchecking the boxes hides the address and text fields; checking the text box again
		// shows the field.
		assertEquals(View.GONE, addr.getVisibility());
		assertEquals(View.GONE, text.getVisibility());
		((CheckBox) publish.findViewById(R.id.cb_text_publish)).setChecked(true);
		assertEquals(View.VISIBLE, text.getVisibility());
		publish.findViewById(R.id.btn_share_publish).performClick();
		// Sharing without an image shows a toast and keeps the screen open.
		assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());

		// the screen is made anew while the camera runs; the photo still shows
		publish.findViewById(R.id.btn_photo_publish).performClick();
		// Dialog item 0 starts the camera for a result; the photo is written, the screen is
		// recreated, and the result must still load into the preview.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		publish = c.recreate().get();
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(((ImageView) publish.findViewById(R.id.iv_photo_publish)).getDrawable() != null);
	}
}
