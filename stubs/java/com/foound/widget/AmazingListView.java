// Stand-in (stubs/) for the AmazingListView library's list: a ListView that draws a pinned header
// over its top row, filled by the adapter for the section of that row.
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class AmazingListView extends ListView {
	private View pinnedHeader;

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		pinnedHeader = view;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedHeader != null && getAdapter() instanceof AmazingAdapter && getChildCount() > 0) {
			AmazingAdapter adapter = (AmazingAdapter) getAdapter();
			// Always drawn opaque at the top; the library slides and fades it between sections.
			adapter.configurePinnedHeader(pinnedHeader, getFirstVisiblePosition(), 255);
			pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
			drawChild(canvas, pinnedHeader, getDrawingTime());
		}
	}
}
