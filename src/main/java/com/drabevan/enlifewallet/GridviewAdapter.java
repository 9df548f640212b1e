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
	private final ArrayList<String> listCountry;
	private final ArrayList<Integer> listFlag;

	public GridviewAdapter(Activity activity, ArrayList<String> listCountry, ArrayList<Integer> listFlag) {
		this.activity = activity;
		this.listCountry = listCountry;
		this.listFlag = listFlag;
	}

	@Override
	public int getCount() {
		return listCountry.size();
	}

	@Override
	public String getItem(int position) {
		return listCountry.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		if (item == null)
			item = activity.getLayoutInflater().inflate(R.layout.gridview_row, parent, false);
		((ImageView) item.findViewById(R.id.imageView1)).setImageResource(listFlag.get(position));
		((TextView) item.findViewById(R.id.textView1)).setText(listCountry.get(position));
		return item;
	}
}
