/*
 * Feeds a list view with one row per BarCodeInfo in the list passed in. Each row is built from the
 * barlistview layout and shows a 1-based row number beside the token that barTknNoGet returns.
 * Rows are recycled: a new row gets a ViewHolder, with its two TextViews kept in the view's tag,
 * and a reused row takes them back from that tag, so findViewById runs only once per row view.
 */
package com.cyletra.barcodeapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {

	public static class ViewHolder {
		public TextView tokenNo;
		public TextView bartknNm;
	}

	private Activity activity;
	private ArrayList<BarCodeInfo> data;
	private LayoutInflater inflater = null;

	public CustomAdapter(Activity act, ArrayList<BarCodeInfo> d) {
		activity = act;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, and not the BarCodeInfo at that
		// position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.barlistview, null);
			holder = new ViewHolder();
			holder.tokenNo = (TextView) vi.findViewById(R.id.tokenNoIdn);
			holder.bartknNm = (TextView) vi.findViewById(R.id.bartknNmIdn);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		holder.tokenNo.setText(String.valueOf(position + 1));
		holder.bartknNm.setText(data.get(position).barTknNoGet());
		return vi;
	}
}
