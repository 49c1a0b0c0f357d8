/*
 * Compound input field inflated from comm_edittext: an EditText plus a clear button, configured
 * from the EditTextEx styleable attributes. Focus changes and clicks swap both backgrounds between
 * the _s and _n drawables. The back key drops focus, and the button clears the text. Both
 * constructors call buildEditTextEx, so et and bt are ready once construction ends.
 */
package cn.com.telrinex.takeout.comm;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.telrinex.takeout.main.R;

public class EditTextEx extends LinearLayout implements View.OnClickListener{

	//内容
	String defaultText,Text;
	// 是否是多行
	boolean textArea;

	EditText et;
	Button bt;
	
	/**
	 * Passes null attributes, so hint, text and textArea come from defaults rather than XML.
	 */
	public EditTextEx(Context context) {
		super(context);
		buildEditTextEx(context, null);
	}

	private void setDefault(){
		et.setBackgroundResource(R.drawable.comm_edittext_bg_n);
		bt.setBackgroundResource(R.drawable.comm_eidttext_button_n);
		if(textArea){
			bt.setBackgroundResource(R.drawable.comm_eidttext_button_n);
		}
	}
	
	private void setFocus(){
		et.setBackgroundResource(R.drawable.comm_edittext_bg_s);
		bt.setBackgroundResource(R.drawable.comm_eidttext_button_s);
		if(textArea){
			bt.setBackgroundResource(R.drawable.comm_eidttext_button_s);
		}
	}
	
	private void buildEditTextEx(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.comm_edittext,this, true);
		
		textArea = false;
		et =(EditText) this.findViewById(R.id.edittextex_edittext);
		bt =(Button) this.findViewById(R.id.edittext_button);

		// 属性顺序：提示文本、初始文本、是否多行
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.EditTextEx);
		// defaultText becomes the hint, leaveText (when present) the initial content, and textArea
		// defaults to false.
		defaultText = typedArray.getString(R.styleable.EditTextEx_defaultText);
		Text = typedArray.getString(R.styleable.EditTextEx_leaveText);
		textArea = typedArray.getBoolean(R.styleable.EditTextEx_textArea, false);
		
		// Single line is the base; only textArea switches to multi-line input with text aligned to
		// the top.
		et.setSingleLine(true);
		if(textArea){
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			et.setGravity(Gravity.TOP);
			et.setSingleLine(false);
		}
		et.setHint(defaultText);
		if(Text!=null) et.setText(Text);
		setDefault();
		
		// A click also applies the focused look, which covers a tap on a field that already has
		// focus, where no focus change fires.
		et.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				setFocus();
			}
		});
		
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					setFocus();
				}else{
					setDefault();
				}
			}
		});
		
		et.setOnKeyListener(new OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false leaves the key unconsumed, so the back action still reaches the
				// activity after focus is cleared.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					et.clearFocus();
				}
				return false;
			}
		});
		
		bt.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Clearing resets to the unfocused look even while the field keeps focus.
				setDefault();
				et.setText("");
			}
		});		
	}
	
	public EditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildEditTextEx(context, attrs);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	public EditText getEdittext(){
		return et;
	}
	
	public String getText(){
		return et.getText().toString();
	}

	public void setText(String Text){
		et.setText(Text);
	}
}
