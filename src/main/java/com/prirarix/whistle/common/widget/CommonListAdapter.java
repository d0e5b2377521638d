/*
 * A SimpleAdapter that binds each value by its type, acting as its own ViewBinder, and uses only
 * the first layout id with that layout's key and view-id arrays.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

public class CommonListAdapter extends SimpleAdapter implements SimpleAdapter.ViewBinder {
	public ImageLoadingListener imageLoadListener;

	public CommonListAdapter(Context context, List<Map<String, Object>> data, int[] layoutIds,
			Map<Integer, String[]> dataKeys, Map<Integer, int[]> viewIds, int imageWidth, int imageHeight) {
		super(context, data, layoutIds[0], dataKeys.get(layoutIds[0]), viewIds.get(layoutIds[0]));
		setViewBinder(this);
	}

	@Override
	public boolean setViewValue(View view, Object value, String text) {
		if (value instanceof Boolean) {
			view.setVisibility((Boolean) value ? View.VISIBLE : View.GONE);
		} else if (value instanceof View.OnClickListener) {
			view.setOnClickListener((View.OnClickListener) value);
		} else {
			// An Integer also sets visibility: 0 hides the view, and 3 shows it with the text "3".
			// Every value that is neither a boolean nor a listener ends as text, so its view must
			// be a TextView.
			if (value instanceof Integer) {
				view.setVisibility((Integer) value == 0 ? View.GONE : View.VISIBLE);
			}
			((TextView) view).setText(text);
		}
		// Returning true stops SimpleAdapter's own binding for every view.
		return true;
	}
}
