/*
 * Adapts two parallel lists into grid cells: position i shows label i over icon i, inflated from
 * gridview_row or reused when the grid passes back an old cell. The label list alone sets the
 * count and the item value, so the icon list must hold at least as many entries.
 */
package com.drabevan.enlifewallet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/** Provides HomeActivity's grid: one item a label, with its icon above it. */
public class GridviewAdapter extends BaseAdapter {
	private final Activity activity;
	private final ArrayList<String> listLabel;
	private final ArrayList<Integer> listIcon;

	public GridviewAdapter(Activity activity, ArrayList<String> listLabel, ArrayList<Integer> listIcon) {
		this.activity = activity;
		this.listLabel = listLabel;
		this.listIcon = listIcon;
	}

	@Override
	public int getCount() {
		return listLabel.size();
	}

	@Override
	public String getItem(int position) {
		return listLabel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both the icon and the text are set on every call, so a reused cell never keeps the
		// previous item's data.
		View item = convertView;
		if (item == null)
			item = activity.getLayoutInflater().inflate(R.layout.gridview_row, parent, false);
		((ImageView) item.findViewById(R.id.imageView1)).setImageResource(listIcon.get(position));
		((TextView) item.findViewById(R.id.textView1)).setText(listLabel.get(position));
		return item;
	}
}
