/*
 * Touch handling keeps two pieces of state, mStartY for the pull being tracked and mRefreshing,
 * and sends every header change through showHead. A pull counts only if it starts while item 0 is
 * visible. Releasing with the header fully out calls the listener once, and no new pull is taken
 * until onRefreshComplete.
 */
package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.R;

/**
 * 下拉刷新列表: a ListView with one header (layout base_head), hidden above the list. Pulling the
 * top of the list down shows it; let go past its height, it calls the refresh listener and stays
 * until onRefreshComplete. The header is item 0, so list positions start at 1.
 */
public class MsgListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	// 手指移动距离与头部移动距离之比
	private static final int RATIO = 2;
	private View mHeadView;
	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private TextView mTips;
	private int mHeadHeight;
	/**
	 * Y of the touch where the current pull began; -1 means no pull is tracked, and every up or
	 * cancel sets it back to -1.
	 */
	private float mStartY = -1;
	private boolean mRefreshing;
	private OnRefreshListener mRefreshListener;

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadView = LayoutInflater.from(context).inflate(R.layout.base_head, null);
		mArrow = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTips = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		// Measured unconstrained before any layout, so mHeadHeight is known here and a top padding
		// of -mHeadHeight hides the header exactly.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		addHeaderView(mHeadView, null, false);
		showHead(-mHeadHeight, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		showHead(-mHeadHeight, false);
	}

	/**
	 * top is the header's top padding: -mHeadHeight hides it and 0 shows it whole. release turns
	 * the arrow by 180 degrees.
	 */
	private void showHead(int top, boolean release) {
		mHeadView.setPadding(0, top, 0, 0);
		mProgressBar.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
		mArrow.setVisibility(mRefreshing ? View.GONE : View.VISIBLE);
		mArrow.setRotation(release ? 180 : 0);
		mTips.setText(mRefreshing ? "正在刷新..." : release ? "松开刷新" : "下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			if (mStartY < 0 && getFirstVisiblePosition() == 0) {
				mStartY = ev.getY();
			}
			// Example: with a header 60 px tall, a finger 130 px below the start gives pull 65, so
			// the top padding is 5 and the release tip shows.
			int pull = (int) (ev.getY() - mStartY) / RATIO;
			if (mStartY >= 0 && !mRefreshing && pull > 0) {
				showHead(pull - mHeadHeight, pull >= mHeadHeight);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int pull = (int) (ev.getY() - mStartY) / RATIO;
			if (mStartY >= 0 && !mRefreshing) {
				// A cancel never starts a refresh, even past the threshold.
				if (pull >= mHeadHeight && action == MotionEvent.ACTION_UP) {
					mRefreshing = true;
					showHead(0, false);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				} else {
					showHead(-mHeadHeight, false);
				}
			}
			mStartY = -1;
		}
		return super.onTouchEvent(ev);
	}
}
