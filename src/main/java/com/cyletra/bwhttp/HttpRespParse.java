/*
 * A list adapter showing RespInfo records, one row each with four text fields. Rows are reused
 * through a ViewHolder stored in the view's tag, so findViewById runs only when a row is first
 * inflated. An empty list still reports one row, and that row shows a fixed placeholder text in
 * its second field. getItem and getItemId both simply return the position.
 */
package com.cyletra.bwhttp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyletra.barcodeapp.R;

import java.util.ArrayList;

public class HttpRespParse extends BaseAdapter {

	public static class ViewHolder {
		public TextView resp01;
		public TextView resp02;
		public TextView resp03;
		public TextView resp04;
	}

	private Activity activity;
	private ArrayList<RespInfo> data;
	private LayoutInflater inflater = null;
	RespInfo respValues = null;
	int i = 0;

	public HttpRespParse(Activity act, ArrayList<RespInfo> d) {
		activity = act;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// An empty list reports one row so the placeholder is drawn; a null list throws
		// NullPointerException.
		return data.size()<=0 ? 1: data.size();
	}

	@Override
	public Object getItem(int position) {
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
		// A recycled row already carries its ViewHolder in its tag, so only brand-new rows are
		// inflated and looked up.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.reslistview, null);
			holder = new ViewHolder();
			holder.resp01 = (TextView) vi.findViewById(R.id.resp01Idn);
			holder.resp02 = (TextView) vi.findViewById(R.id.resp02Idn);
			holder.resp03 = (TextView) vi.findViewById(R.id.resp03Idn);
			holder.resp04 = (TextView) vi.findViewById(R.id.resp04Idn);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		
		// Must match getCount: with an empty list the single position 0 has no RespInfo to read,
		// so only the placeholder text is set.
		if (data.size() <= 0) {
			holder.resp02.setText("Parsed Response");
		} else {
			respValues = data.get(position);

			Log.d("getView", "respValues : " + respValues + " position : "
					+ position + " respValues.respFl02Get() : "
					+ respValues.respFl02Get());

			holder.resp01.setText(respValues.respFl01Get());
			// The first field is always fixed at two lines tall, whatever its text length.
			holder.resp01.setLines(2);
			holder.resp02.setText(respValues.respFl02Get());
			holder.resp03.setText(respValues.respFl03Get());
			holder.resp04.setText(respValues.respFl04Get());
		}
		return vi;
	}
}
