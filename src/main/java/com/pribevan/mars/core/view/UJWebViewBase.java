/*
 * Extends WebView with a bottom-of-page check that runs on every scroll change and reports to one
 * listener. The listener is set together with a tolerance in pixels.
 */
package com.pribevan.mars.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that tells a listener when the page has been scrolled to its bottom.
 */
public class UJWebViewBase extends WebView
{
	private OnBottomReachedListener _onBottomReachedListener = null;
	private int _allowedDifference = 0;

	public UJWebViewBase(Context context)
	{
		super(context);
	}

	public UJWebViewBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public UJWebViewBase(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Replaces any earlier listener. A null listener turns the check off, and allowedDifference
	 * widens the band of pixels that counts as the bottom.
	 */
	public void setOnBottomReachedListener(OnBottomReachedListener listener, int allowedDifference)
	{
		_onBottomReachedListener = listener;
		_allowedDifference = allowedDifference;
	}

	/**
	 * Fires on each scroll event inside the band, not only once. For example, a range of 3000 with
	 * height 800 and t of 2150 leaves 50, so a tolerance of 50 fires and 40 does not.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);

		if(null == _onBottomReachedListener)
			return;

		// computeVerticalScrollRange is the page height in view pixels.
		if(computeVerticalScrollRange() - (getHeight() + t) <= _allowedDifference)
			_onBottomReachedListener.onBottomReached(this);
	}

	public interface OnBottomReachedListener
	{
		void onBottomReached(WebView view);
	}
}
