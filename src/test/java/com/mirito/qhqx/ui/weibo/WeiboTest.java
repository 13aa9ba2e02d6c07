/*
 * Robolectric tests of the app's microblog screens against TestServer: sign-in through
 * WeiboLoginActivity, posting through WeiboWriteActivity, the microblog page fragment, and the
 * timeline, detail and comment screens. The server starts once per class, and each test gets a
 * fresh MainActivity. Helpers chain into flows: page opens the fragment, link turns a page URL
 * into a compose intent, write builds that screen, send types and submits, and newest reads the
 * latest status back through Weibo.getInstance() to check what the service received. Asynchronous
 * steps are awaited through until, so assertions run only after their conditions hold.
 */
package com.mirito.qhqx.ui.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.framework.net.HttpKit;
import com.ixnelio.framework.net.ResponseHelper;
import com.mirito.qhqx.R;
import com.mirito.qhqx.TestServer;
import com.mirito.qhqx.ui.LoginTest;
import com.mirito.qhqx.ui.MainActivity;
import com.weibo.net.Weibo;
import com.weibo.net.bean.SessionStore;
import com.weibo.net.bean.Status;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WeiboTest {
	/**
	 * A new controller is built before each test; the timeline test pauses and resumes it so the
	 * list reloads.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	@Before
	public void start() {
		// setup() takes the activity through create, start and resume, so its views exist before
		// any lookup.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	/**
	 * Hands c to TestServer.waitFor; callers assert right after it, so they rely on it returning
	 * only once c yields true.
	 */
	private static void until(final Callable<Boolean> c) throws Exception {
		TestServer.waitFor(c);
	}

	/**
	 * The login and compose screens finish themselves only after an asynchronous step, so tests
	 * wait for isFinishing instead of checking it at once.
	 */
	private static void finished(final Activity a) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/**
	 * Consumes main's next started activity; if none was started, intent is null and getComponent
	 * throws a NullPointerException.
	 */
	private Intent next(Class<?> cls) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the sign-in screen from the intent and lets the service redirect to the redirect_uri it asked for. */
	static WeiboLoginActivity signIn(Intent intent, boolean started) throws Exception {
		// The sign-in page is fetched over HTTP and its authorise link is followed; the result
		// must be the requested redirect_uri with a code parameter.
		WeiboLoginActivity login = Robolectric.buildActivity(WeiboLoginActivity.class, intent).setup().get();
		WebView web = (WebView) login.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		String back = href(url, "登录并授权");
		assertTrue(back.startsWith(Uri.parse(url).getQueryParameter("redirect_uri") + "?code="));
		// started chooses which WebViewClient hook sees the redirect, so both the onPageStarted
		// path and the shouldOverrideUrlLoading path are covered; either one must finish the
		// screen.
		if (started) {
			shadowOf(web).getWebViewClient().onPageStarted(web, back, null);
		} else {
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back);
		}
		finished(login);
		return login;
	}

	/** The link of the page that the server replacement gives for url, found by its text, made absolute. */
	static String href(String url, String text) {
		Matcher m = Pattern.compile("href=\"([^\"]+)\">" + text).matcher(ResponseHelper.parseString(HttpKit.get(url)));
		assertTrue(m.find());
		return URI.create(url).resolve(m.group(1)).toString();
	}

	private NewWeiboFragment page() {
		// The menu click switches MainActivity to the microblog fragment; idle runs the pending
		// work before the fragment is found by its tag.
		main.onMenuClick(main.findViewById(R.id.menu_weibo));
		TestServer.idle();
		return (NewWeiboFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_WEIBO);
	}

	/** The compose screen a link of the microblog page opens. */
	private Intent link(String url) {
		WebView web = (WebView) page().getView().findViewById(R.id.web_view);
		// Calling the client directly plays the part of a tap on the page link; next then requires
		// that a compose screen started.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		return next(WeiboWriteActivity.class);
	}

	private static String send(final WeiboWriteActivity w, String text) throws Exception {
		((EditText) w.findViewById(R.id.et_mblog)).setText(text);
		// The header button submits the post; the screen finishes when the post is done, and the
		// text of the latest toast is the outcome.
		w.findViewById(R.id.header_refresh_ibtn).performClick();
		finished(w);
		return ShadowToast.getTextOfLatestToast();
	}

	private static WeiboWriteActivity write(Intent intent) {
		return Robolectric.buildActivity(WeiboWriteActivity.class, intent).setup().get();
	}

	private static Status newest() throws Exception {
		// Element 0 of the batch is taken as the most recent status, which is the one just sent.
		return Weibo.getInstance().getTimelineBatch("").get(0);
	}

	@Test
	public void pageLoadsOfficialSiteWritesAndRoutesLinks() throws Exception {
		NewWeiboFragment page = page();
		WebView web = (WebView) page.getView().findViewById(R.id.web_view);
		String site = shadowOf(web).getLastLoadedUrl();
		// The page loads the account's mobile site; the write button asks for sign-in first and
		// opens the compose screen only afterwards.
		assertEquals("http://m.weibo.cn/u/1234567890", site);
		View write = page.getView().findViewById(R.id.header_refresh_ibtn);
		write.performClick();
		signIn(next(WeiboLoginActivity.class), false);
		write.performClick();
		next(WeiboWriteActivity.class);

		WebViewClient client = shadowOf(web).getWebViewClient();
		String repostLink = href(site, "转发");
		client.shouldOverrideUrlLoading(web, repostLink);
		Intent repost = next(WeiboWriteActivity.class);
		// Repost links give OPERATION 1 and carry the whole status as a Serializable; comment
		// links below give OPERATION 3.
		assertEquals(1, repost.getIntExtra("OPERATION", 0));
		long post = ((Status) repost.getSerializableExtra("STATUS")).getId();
		// The link's id must equal the id of the status passed on; for example, repost?id=5 yields
		// a status whose getId() is 5.
		assertEquals(repostLink, "http://m.weibo.cn/repost?id=" + post);
		assertEquals("发布成功!", send(write(repost), "转发"));
		assertEquals(post, newest().getRetweeted_status().getId());
		String commentLink = href(site, "评论");
		client.shouldOverrideUrlLoading(web, commentLink);
		Intent comment = next(WeiboWriteActivity.class);
		assertEquals(3, comment.getIntExtra("OPERATION", 0));
		assertEquals(commentLink, "http://m.weibo.cn/comment?id=" + post);
		assertEquals("发布成功!", send(write(comment), "好"));
		assertEquals("好", Weibo.getInstance().getComments2("" + post).get(0).getText());
		// Other links stay in the WebView: no activity starts, and the URL is loaded there.
		client.shouldOverrideUrlLoading(web, "http://m.weibo.cn/u/42");
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("http://m.weibo.cn/u/42", shadowOf(web).getLastLoadedUrl());
		// A repost link without an id and a comment link with a non-numeric id are both loaded as
		// ordinary pages.
		for (String noId : new String[] { "http://m.weibo.cn/repost", "http://m.weibo.cn/comment?id=abc" }) {
			client.shouldOverrideUrlLoading(web, noId);
			assertNull(shadowOf(main).getNextStartedActivity());
			assertEquals(noId, shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void signInKeepsTokenBackWithoutHistoryClearsIt() throws Exception {
		Intent intent = new Intent(main, WeiboLoginActivity.class).putExtra("URL", NewWeiboFragment.AUTH_URL);
		signIn(intent, true);
		assertTrue(SessionStore.hasAccess(main));

		WeiboLoginActivity login = Robolectric.buildActivity(WeiboLoginActivity.class, intent).setup().get();
		WebView web = (WebView) login.findViewById(R.id.webview);
		// Links that leave the sign-in flow are handed out as ACTION_VIEW.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.weibo.cn/help");
		assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());
		// With two history entries, the first back press goes back inside the WebView and keeps
		// the token; the second finishes the screen and clears the stored access.
		shadowOf(web).pushEntryToHistory(NewWeiboFragment.AUTH_URL);
		shadowOf(web).pushEntryToHistory("http://api.microblog.example/oauth2/next");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(login.isFinishing());
		assertTrue(SessionStore.hasAccess(main));
		login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(login.isFinishing());
		assertFalse(SessionStore.hasAccess(main));
	}

	@Test
	public void writePostPhotoRepostAndComment() throws Exception {
		signIn(new Intent(main, WeiboLoginActivity.class), false);
		assertEquals("发布成功!", send(write(new Intent(main, WeiboWriteActivity.class)), "今天下雪"));
		Status post = newest();
		// The service appends the account mention, so 今天下雪 comes back as 今天下雪@示例账号.
		assertEquals("今天下雪@示例账号", post.getText());

		ActivityController<WeiboWriteActivity> c = Robolectric.buildActivity(WeiboWriteActivity.class).setup();
		// The picture button starts the camera for a result with EXTRA_OUTPUT; the test writes an
		// 8x8 PNG to that path, as a camera would.
		c.get().findViewById(R.id.ib_insert_pic).performClick();
		Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(out.getPath()));
		// the screen is made anew while the camera runs
		WeiboWriteActivity w = c.recreate().get();
		// The result reaches the recreated screen, so the output path must survive recreation for
		// the preview to become visible.
		shadowOf(w).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, w.findViewById(R.id.iv_insertpic).getVisibility());
		send(w, "雪景");
		// The file at the path named by original_pic must have content, which shows the picture
		// was uploaded with the post.
		assertTrue(new File(Uri.parse(newest().getOriginal_pic()).getPath()).length() > 0);

		// Repost and comment links from the page reach the compose screen through link, as in the
		// first test.
		assertEquals("发布成功!", send(write(link("http://m.weibo.cn/repost?id=" + post.getId())), "转发"));
		assertEquals(post.getId(), newest().getRetweeted_status().getId());
		send(write(link("http://m.weibo.cn/comment?id=" + post.getId())), "好");
		assertEquals("好", Weibo.getInstance().getComments2("" + post.getId()).get(0).getText());
	}

	@Test
	public void writeRefusesEmptyCutsLongAndReportsFailure() throws Exception {
		WeiboWriteActivity w = write(new Intent(main, WeiboWriteActivity.class));
		// Submitting while signed out starts the sign-in screen and posts nothing; w stays open
		// and is reused after sign-in.
		w.findViewById(R.id.header_refresh_ibtn).performClick();
		signIn(shadowOf(w).getNextStartedActivity(), false);
		((EditText) w.findViewById(R.id.et_mblog)).setText("");
		w.findViewById(R.id.header_refresh_ibtn).performClick();
		// Empty text only raises a toast, and the screen stays open.
		assertEquals("说点什么吧?", ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
		String text = "雪";
		// Doubling from one character gives lengths 1, 2, 4 … 128, 256, so the loop stops at 256
		// characters.
		while (text.length() < 150) {
			text += text;
		}
		send(w, text);
		// Only the first 135 characters are posted, followed by the five-character mention, 140 in
		// all.
		assertEquals(text.substring(0, 135) + "@示例账号", newest().getText());
		// A comment on an id the service does not know reports failure, with the service's message
		// on a second line.
		assertEquals("发布失败!\n微博不存在", send(write(link("http://m.weibo.cn/comment?id=99999")), "好"));
	}

	@Test
	public void timelineFavouritesRepostsCommentsOpensDetailAndComments() throws Exception {
		main.switchTo("weibo_timeline", new Intent(main, WeiboFragment.class));
		TestServer.idle();
		WeiboFragment f = (WeiboFragment) main.getSupportFragmentManager().findFragmentByTag("weibo_timeline");
		// Before sign-in, the timeline shows its login layout and starts the sign-in screen.
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.need_login_layout).getVisibility());
		signIn(next(WeiboLoginActivity.class), false);
		File png = File.createTempFile("pic", ".png");
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		Weibo weibo = Weibo.getInstance();
		// Two photo posts, then a repost of the second and a comment on the repost; after pause
		// and resume, the test waits until the list holds more than two items.
		weibo.uploadPhoto("另一图", png);
		Status first = weibo.uploadPhoto("原帖", png);
		final long id = weibo.repostStatus("转发一下", "" + first.getId()).getId();
		weibo.commentStatus("沙发", "" + id);
		controller.pause().resume();
		final ListView lv = (ListView) f.getView().findViewById(R.id.weibo_tl_listview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() > 2;
			}
		});
		// Adapter position 1 holds the newest status, as in menu; the repost row shows its own
		// text and the reposted text.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("转发一下", ((TextView) row.findViewById(R.id.id_timeline_content)).getText().toString());
		assertEquals("原帖", ((TextView) row.findViewById(R.id.tweet_oriTxt)).getText().toString());
		// a row shown again for another post shows none of the last post's picture while its own loads
		final ImageView pic = (ImageView) lv.getChildAt(3).findViewById(R.id.tweet_upload_pic);
		// Waits until pic's own picture has loaded, then reuses that row view for position 2; the
		// drawable must be cleared immediately.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return pic.getDrawable() != null;
			}
		});
		lv.getAdapter().getView(2, lv.getChildAt(3), lv);
		assertNull(pic.getDrawable());

		// Choice 2 toggles the favourite: the first pass sets it and the second clears it, and
		// newest().isFavorited() is checked against the expected toast.
		String[] toasts = { "收藏成功!", "取消收藏成功!" };
		for (final String toast : toasts) {
			menu(lv, 2);
			until(new Callable<Boolean>() {
				public Boolean call() {
					return toast.equals(ShadowToast.getTextOfLatestToast());
				}
			});
			assertEquals(toast == toasts[0], newest().isFavorited());
		}
		// the service refuses: already a favourite there; the row's flag stays, here and in the detail
		weibo.createFavorite2(id);
		menu(lv, 2);
		LoginTest.toast("收藏失败!");
		assertFalse(((Status) lv.getAdapter().getItem(1)).isFavorited());
		// Choice 0 opens a repost compose screen carrying the whole status; choice 1 opens a
		// comment screen carrying only the id under STATUS_ID.
		menu(lv, 0);
		Intent repost = next(WeiboWriteActivity.class);
		assertEquals(id, ((Status) repost.getSerializableExtra("STATUS")).getId());
		menu(lv, 1);
		assertEquals(id, next(WeiboWriteActivity.class).getLongExtra("STATUS_ID", 0));

		lv.performItemClick(row, 1, lv.getItemIdAtPosition(1));
		final WeiboDetailActivity detail = Robolectric.buildActivity(WeiboDetailActivity.class,
				next(WeiboDetailActivity.class)).setup().get();
		assertEquals("转发一下", ((TextView) detail.findViewById(R.id.tweet_message)).getText().toString());
		// The detail prefixes the reposted text with its author, shown as 我 for the signed-in
		// account.
		assertEquals("我: 原帖", ((TextView) detail.findViewById(R.id.tweet_oriTxt)).getText().toString());
		// The reset makes sure the failure toast seen next comes from the detail's favourite
		// button.
		ShadowToast.reset();
		detail.findViewById(R.id.id_small_favorite).performClick();
		LoginTest.toast("收藏失败!");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) detail.findViewById(R.id.tweet_upload_pic2)).getDrawable() != null;
			}
		});
		detail.findViewById(R.id.tweet_comment).performClick();
		Intent comments = shadowOf(detail).getNextStartedActivity();
		final ListView cl = (ListView) Robolectric.buildActivity(WeiboCommentsActivity.class, comments).setup().get()
				.findViewById(R.id.weibo_comments_listview);
		// The comment list is awaited until it holds two items, with the comment at position 1.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return cl.getAdapter().getCount() == 2;
			}
		});
		TextView text = (TextView) cl.getAdapter().getView(1, null, cl).findViewById(android.R.id.text2);
		assertEquals("沙发", text.getText().toString());

		// the page goes while the service still works on a favourite; its answer still shows
		ShadowToast.reset();
		// The test holds weibo's monitor while requesting the favourite and removing the fragment,
		// so the removal comes before any part of the request that locks the same object; exactly
		// one toast must still appear afterwards.
		synchronized (weibo) {
			menu(lv, 2);
			main.getSupportFragmentManager().beginTransaction().remove(f).commit();
			main.getSupportFragmentManager().executePendingTransactions();
		}
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == 1;
			}
		});
	}

	/** Long-presses the newest row and picks a choice of its menu. */
	private static void menu(ListView lv, int which) {
		// The item is long-pressed with a null view, so the listener must work from the position
		// alone; clickOnItem then picks by index in the dialog's list.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, lv.getItemIdAtPosition(1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		shadowOf(dialog).clickOnItem(which);
	}
}
