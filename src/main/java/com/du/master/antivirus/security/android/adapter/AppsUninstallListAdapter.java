/*
 * Feeds a list of AppsListItem to a ListView. setItems swaps the whole list and tells the view to
 * redraw. getView fills a recycled or newly inflated row from the item at that position. Each
 * row's button sends ACTION_DELETE for that item's package through the context given to the
 * constructor, so that context must be able to start activities.
 */
package com.du.master.antivirus.security.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.du.master.antivirus.security.android.R;

import java.util.ArrayList;

/**
 * One row per app: its icon, its name and a control that opens the system uninstall for it.
 */
public class AppsUninstallListAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * The list starts empty, so getCount is 0 before setItems is called. setItems keeps the
	 * caller's list itself rather than a copy.
	 */
	private ArrayList<AppsListItem> mItems = new ArrayList<AppsListItem>();

	public AppsUninstallListAdapter(Context context) {
		mContext = context;
	}

	public void setItems(ArrayList<AppsListItem> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public AppsListItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an item's id changes whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a convertView already carries the layout, and every field below is
		// set again so no stale values remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_uninstall, parent, false);
		}
		final AppsListItem item = getItem(position);
		((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(item.getApplicationIcon());
		((TextView) convertView.findViewById(R.id.tv_app_name)).setText(item.getApplicationName());
		// The listener is replaced on every bind, so a recycled row uninstalls its current item
		// and not the one it showed before.
		convertView.findViewById(R.id.btn_uninstall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent uninstall = new Intent(Intent.ACTION_DELETE);
				uninstall.setData(Uri.parse("package:" + item.getPackageName()));
				mContext.startActivity(uninstall);
			}
		});
		return convertView;
	}
}
