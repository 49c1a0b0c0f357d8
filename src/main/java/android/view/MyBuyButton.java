/*
 * Wraps a subtract button, a text label and an add button, all inflated from one layout, into a
 * single composite view. Callers attach their own click handlers to each button and set the label
 * text, so any quantity logic lives outside this class.
 */
package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.R;

public class MyBuyButton extends LinearLayout {

	private Button mButtonSub;
	private TextView mTextView;
	private Button mButtonAdd;
	
	public Button getmButtonSub() {
		return mButtonSub;
	}
	public Button getmButtonAdd() {
		return mButtonAdd;
	}
	public TextView getmTextView() {
		return mTextView;
	}
	public MyBuyButton(Context context) {
		this(context, null);
	}
	
	/**
	 * Inflating with this view as root attaches the layout's children directly to it. That is why
	 * findViewById can then locate the three child views.
	 */
	public MyBuyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.base_button_buy, this);
		mButtonSub = (Button)findViewById(R.id.base_button_buy_sub);
		mTextView =(TextView)findViewById(R.id.base_button_buy_text);
		mButtonAdd =(Button)findViewById(R.id.base_button_buy_add);
		
	}
	public void setSubOnClickListener(OnClickListener mClickListener){
		mButtonSub.setOnClickListener(mClickListener);
	}
	public void setAddOnClickListener(OnClickListener mClickListener){
		mButtonAdd.setOnClickListener(mClickListener);
	}
	public void setText(String mText){
		mTextView.setText(mText);
	}
	

}
