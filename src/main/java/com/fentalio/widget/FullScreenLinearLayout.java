/*
 * Linear layout that records the system-window insets each time fitSystemWindows is called and
 * exposes them as left, top, right, bottom through getInsets, while keeping the default fitting
 * behaviour.
 */
package com.fentalio.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 沉浸式状态栏-控件
 */
public class FullScreenLinearLayout extends LinearLayout {

	private int[] insets = new int[4];

	public FullScreenLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final boolean fitSystemWindows(Rect insets){
		this.insets[0]=insets.left;
		this.insets[1]=insets.top;
		this.insets[2]=insets.right;
		this.insets[3]=insets.bottom;
		return super.fitSystemWindows(insets);
	}

	public final int[] getInsets() {
		return this.insets;
	}
}
