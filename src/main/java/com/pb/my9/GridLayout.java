/*
 * A LinearLayout that draws its children last to first, so earlier children paint over later ones.
 */
package com.pb.my9;

import android.content.Context;
import android.widget.LinearLayout;

public class GridLayout extends LinearLayout {

	public GridLayout(Context context) {
		super(context);
		// Without this flag, getChildDrawingOrder is never called.
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// With 3 children, draw steps 0, 1 and 2 draw children 2, 1 and 0.
		return childCount-i-1;
	}
}
