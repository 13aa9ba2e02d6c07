/*
 * Binds a list of Status posts to a ListView, one inflated weibo_timeline_item row per post, and
 * reuses rows through a ViewHolder kept in each row's tag. getCount and getItem read statusList.
 * getView fills the text fields, then starts asynchronous ImageCache loads for the post's
 * thumbnail and for any retweeted post's thumbnail. Each load's callback finds its target
 * ImageView by searching lv for a view tagged with the URL, so lv must be set by a constructor or
 * setListView before images arrive. Thumbnails are requested only while the image preference is
 * on.
 */
package com.mirito.qhqx.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnelio.framework.cache.ImageCache;
import com.ixnelio.framework.kit.DateKit;
import com.ixnelio.framework.log.Logger;
import com.mirito.qhqx.R;
import com.weibo.net.bean.Status;

import java.util.ArrayList;
import java.util.List;

public class TimelineListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is held as is, not copied: the list passed to the three-argument
	 * constructor or to setStatusList is the one read here, so edits to it are seen by the next
	 * getCount or getView call.
	 */
	private List<Status> statusList = null;
	/**
	 * Searched in the image callbacks to find the row still tagged with a given URL; null until a
	 * constructor or setListView sets it.
	 */
	private ListView lv ;
	
	/**
	 * Leaves statusList and lv null, so getCount returns 0 until setStatusList is called, and
	 * image callbacks need setListView first.
	 */
	public TimelineListAdapter(Context context) {
		this.context = context;
	}
	public TimelineListAdapter(Context context,ListView lv){
		this.context = context;
		statusList = new ArrayList<Status>() ;
		this.lv = lv ;
	}

	/**
	 * A null list becomes an empty ArrayList, so an instance built here never holds a null list.
	 */
	public TimelineListAdapter(Context context, List<Status> articleList ,ListView lv) {
		this.context = context;
		
		if (articleList == null) {
			statusList = new ArrayList<Status>() ;
		} else {
			statusList = articleList;
		}
		this.lv = lv ;
	}

	public void setListView(ListView lv){
		this.lv = lv ;
	}
	/**
	 * Returns 0 while statusList is null, e.g. after the one-argument constructor.
	 */
	public int getCount() {
		int count = 0;
		if (statusList != null) {
			count = statusList.size();
		}
		return count;
	}

	public Object getItem(int position) {
		Object object = null;
		if (statusList != null) {
			object = statusList.get(position);
		}
		return object;
	}

	/**
	 * The id is just the position, so it changes when items are inserted or removed ahead of a
	 * post.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null convertView is inflated and its child views are cached in a new ViewHolder. A
	 * recycled one returns its holder from the tag, so every field below must be reset for the new
	 * post.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.weibo_timeline_item, null);

			holder = new ViewHolder();
			holder.nickname = (TextView) convertView.findViewById(R.id.id_timeline_nickname) ;
			holder.date = (TextView) convertView.findViewById(R.id.id_timeline_date);
			holder.content = (TextView) convertView.findViewById(R.id.id_timeline_content);
			holder.tweet_upload_pic_relation= (RelativeLayout) convertView.findViewById(R.id.tweet_upload_pic_relation) ;
			holder.upload_pic =(ImageView)convertView.findViewById(R.id.tweet_upload_pic);
			holder.src_text_block = (LinearLayout)convertView.findViewById(R.id.src_text_block) ;
			holder.retweet_upload_pic =(ImageView)convertView.findViewById(R.id.tweet_upload_pic2);
			holder.tweet_oriTxt =(TextView)convertView.findViewById(R.id.tweet_oriTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag() ;
		}
		
		// Assumes position is within statusList and that getUser is non-null for the nickname.
		Status status = statusList.get(position);
		holder.content.setText(status.getText());
		holder.nickname.setText(status.getUser().getName());
		holder.date.setText(DateKit.getShortTime(status.getCreatedAt()));
		
		// Read on every row bind and defaults to true, so images show unless the preference is
		// stored as false.
		boolean image_switch=PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_image_isshow),true);
		
		// Needs a non-empty URL and the preference on; otherwise the whole picture container is
		// hidden, so a recycled row keeps no old picture area.
		if(status.getThumbnail_pic()!=null&&status.getThumbnail_pic().length()!=0 && image_switch){
			// The URL is stored as the ImageView tag so the async callback can find the view again
			// by that URL. If the row has been recycled for another URL, the lookup misses and the
			// stale image is not set. Until its own arrives the row shows none, not the last item's.
			holder.upload_pic.setTag(status.getThumbnail_pic());
			holder.upload_pic.setImageDrawable(null);
			ImageCache.load(status.getThumbnail_pic(), new ImageCache.ImageCallback() {
				
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// If no view in lv still carries this URL as its tag, or the drawable is null,
					// nothing is set.
					ImageView imageViewByTag = (ImageView) lv.findViewWithTag(imageUrl);
					if(imageViewByTag!=null && imageDrawable!=null)
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			});
			holder.tweet_upload_pic_relation.setVisibility(View.VISIBLE);
		}else{
			holder.tweet_upload_pic_relation.setVisibility(View.GONE);
		}
		
		// The retweet block shows only when the post has a retweeted status. Its picture uses the
		// same tag-and-callback scheme, but here visibility is set on the ImageView itself rather
		// than on a container.
		Status retweet = status.getRetweeted_status();
		if(retweet != null ){
			holder.tweet_oriTxt.setText(retweet.getText());
			Logger.d("REWEET"," PICTURE: "+retweet.getOriginal_pic());
			if(retweet.getThumbnail_pic() != null && image_switch){
			holder.retweet_upload_pic.setTag(retweet.getThumbnail_pic());
			holder.retweet_upload_pic.setImageDrawable(null);
			
			ImageCache.load(retweet.getThumbnail_pic(), new ImageCache.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) lv.findViewWithTag(imageUrl);
					if(imageViewByTag!=null && imageDrawable!=null)
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			});
				holder.retweet_upload_pic.setVisibility(View.VISIBLE);
			}else{
				holder.retweet_upload_pic.setVisibility(View.GONE);
			}
			holder.src_text_block.setVisibility(View.VISIBLE);
		}else{
			holder.src_text_block.setVisibility(View.GONE);
		}

		return convertView;
	}

	public List<Status> getStatusList() {
		return statusList;
	}

	public void setStatusList(List<Status> statusList) {
		this.statusList = statusList;
	}

	/**
	 * Child views are looked up once per inflated row and stored in the row tag, so recycled rows
	 * skip findViewById.
	 */
	private class ViewHolder {
		TextView date;
		TextView nickname ;
		LinearLayout src_text_block ;
		TextView tweet_oriTxt ;
		ImageView retweet_upload_pic ;
		ImageView upload_pic ;
		RelativeLayout tweet_upload_pic_relation ;
		TextView content;

	}
}
