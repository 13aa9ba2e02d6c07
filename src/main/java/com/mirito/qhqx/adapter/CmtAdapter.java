/*
 * Feeds a list of comments to a ListView using the platform two-line item layout.
 */
package com.mirito.qhqx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnelio.framework.kit.DateKit;
import com.weibo.net.bean.Comment;

import java.util.List;

/**
 * 评论列表: 每行显示评论者、时间和内容
 */
public class CmtAdapter extends BaseAdapter {

	private Context context;
	private List<Comment> cmtList;

	public CmtAdapter(Context context, List<Comment> cmtList) {
		this.context = context;
		this.cmtList = cmtList;
	}

	/**
	 * 只替换数据, 刷新需再调用notifyDataSetChanged
	 */
	public void setCmtList(List<Comment> cmtList) {
		this.cmtList = cmtList;
	}

	public int getCount() {
		// A null list counts as empty, but getItem and getView still expect a list to be present.
		return cmtList == null ? 0 : cmtList.size();
	}

	public Object getItem(int position) {
		return cmtList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row is given; later calls reuse convertView and just
			// reset its texts.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// The first line reads as the user name, two spaces, then the short time, for example name
		// 03-08 14:05; the second line is the comment body.
		Comment comment = cmtList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(comment.getUser().getName() + "  "
				+ DateKit.getShortTime(comment.getCreatedAt()));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(comment.getText());
		return convertView;
	}
}
