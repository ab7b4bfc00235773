/*
 * List adapter that draws each row from a string-keyed map, with an optional icon, text and
 * checkbox. getView inflates a row or reuses one and passes the map to a ViewHolder, which reads
 * the keys "img", "icon_visibility", "text", "color", "isTitle" and "checked", using defaults when
 * a key is absent or holds another type. Checkbox changes are written back into the same map under
 * "checked", so callers read selections through getListItems. setListItems has to be called before
 * the list asks for rows, since getCount and getView use the list directly.
 */
package com.valdaza.busybox.installer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class DialogListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * False unless the two-argument constructor passes true, so the one-argument constructor hides
	 * every checkbox.
	 */
	private boolean mShowCheckbox;
	private List<HashMap<String, Object>> results;

	public DialogListAdapter(Context context, boolean showCheckbox) {
		mInflater = LayoutInflater.from(context);
		mShowCheckbox = showCheckbox;
	}

	public DialogListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return results.get(position);
	}

	public List<HashMap<String, Object>> getListItems() {
		return results;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Rows are recycled: a newly inflated row stores its child views in a ViewHolder kept as
		// the view tag, and a reused row gets that holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_item,
					null);
			holder = new ViewHolder();
			holder.mLayout = (LinearLayout) convertView
					.findViewById(R.id.Main);
			holder.mText = (TextView) convertView.findViewById(R.id.text1);
			holder.mImg = (ImageView) convertView.findViewById(R.id.img);
			holder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.CheckBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final HashMap<String, Object> hm = results.get(position);
		holder.setImage(hm);
		
		String text = (String) hm.get("text");
		
		Object mColor = hm.get("color");
		// Text falls back to white with normal styling when "color" or "isTitle" is absent or not
		// an Integer or Boolean.
		int color = Color.WHITE;
		if (mColor != null && mColor instanceof Integer)
			color = (Integer) mColor;
		
		Object tObject = hm.get("isTitle");
		boolean isTitle = false;
		if (tObject != null && tObject instanceof Boolean)
			isTitle = (Boolean) tObject;
		
		holder.setText(isTitle, text, color);
		
		holder.setCheckbox(mShowCheckbox, hm);

		return convertView;
	}

	public class ViewHolder {

		private LinearLayout mLayout;
		private TextView mText;
		private ImageView mImg;
		private CheckBox mCheckBox;

		public void setCheckbox(boolean show, final HashMap<String, Object> item) {
			int visiblity = (show) ? View.VISIBLE : View.GONE;
			mCheckBox.setVisibility(visiblity);
			Object obj = item.get("checked");
			boolean checked = false;
			if (obj != null && obj instanceof Boolean)
				checked = (Boolean) obj;
			
			// The listener is replaced before setChecked, so the change event that setChecked
			// fires on a recycled row writes to this row's map rather than to the map of the row
			// it showed before.
			mCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton cb, boolean checked) {
					item.put("checked", checked);
				}
			});
			mCheckBox.setChecked(checked);
		}
		
		public void setText(boolean isTitle, String text, int color) {
			mText.setTextColor(color);
			mText.setText(text);
			if(isTitle) {
				mLayout.setBackgroundColor(Color.GRAY);
				// Fonts come from static fields of BusyboxActivity; title rows also get a gray
				// background.
				mText.setTypeface(BusyboxActivity.mTitleFont, Typeface.BOLD);
			} else {
				mLayout.setBackgroundColor(Color.TRANSPARENT);
				mText.setTypeface(BusyboxActivity.mMainFont);
			}
		}
		
		public void setImage(HashMap<String, Object> item) {
			Object obj = item.get("img");
			Drawable d = null;
			if (obj != null && obj instanceof Drawable)
				d = (Drawable) obj;
			
			// With no drawable the icon is made INVISIBLE, which keeps its space in the layout; an
			// Integer under "icon_visibility" then overrides whichever visibility was set.
			if (d != null) {
				mImg.setImageDrawable(d);
				mImg.setVisibility(View.VISIBLE);
			} else {
				mImg.setVisibility(View.INVISIBLE);
			}
			
			Object mVisibility = item.get("icon_visibility");
			if (mVisibility != null && mVisibility instanceof Integer) {
				int visibility = (Integer)mVisibility;
				mImg.setVisibility(visibility);
			}
			
		}

    }

	/**
	 * Stores the caller's list by reference, so checkbox changes land in the caller's own maps.
	 */
	public void setListItems(List<HashMap<String, Object>> results) {
		this.results = results;
	}

}
