/*
 * Compound view that inflates the star layout into itself and passes rating reads and writes to
 * the inner RatingBar.
 */
package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import cn.com.telrinex.takeout.main.R;

/**
 * 评分星条: wraps the big star bar of layout base_rattingbar_big. setRatingEnable(false) makes it
 * show the rating only.
 */
public class MyRatingBar extends LinearLayout {

	private RatingBar mRatingBar;

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.base_rattingbar_big, this);
		mRatingBar = (RatingBar) findViewById(R.id.base_rattingbar_big_ratting);
	}

	public float getRating() {
		return mRatingBar.getRating();
	}

	public void setRating(float rating) {
		mRatingBar.setRating(rating);
	}

	/**
	 * enable maps to the inverse indicator flag, so false leaves a read-only bar that ignores
	 * touch.
	 */
	public void setRatingEnable(boolean enable) {
		mRatingBar.setIsIndicator(!enable);
	}
}
