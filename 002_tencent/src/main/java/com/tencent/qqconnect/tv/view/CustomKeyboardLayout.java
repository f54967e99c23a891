/*
 * Numeric on-screen keypad for a focus-driven TV screen. It inflates a layout of ten digit
 * buttons, clear, backspace and next into itself, binds them once inflation finishes, and edits a
 * LineEditText limited to 10 characters. A digit click appends the button's label to the current
 * text, clear empties it and backspace removes the last character. Every button scales up when it
 * gains focus and back down when it loses it.
 */
package com.tencent.qqconnect.tv.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.tencent.qqconnect.tv.R;

/**
 * 输入社交号的键盘
 */
public class CustomKeyboardLayout extends FrameLayout implements View.OnClickListener{

    /**
     * Target of all key presses; its whole text is read and rewritten on each click rather than
     * edited at the cursor.
     */
    private LineEditText mEditText;
    private Button mButton_0, mButton_1, mButton_2, mButton_3, mButton_4,
            mButton_5, mButton_6, mButton_7, mButton_8, mButton_9, mButton_clear;
    private ImageButton mButton_del;
    private Button mButton_next;
    private Context mContext;

    public CustomKeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomKeyboardLayout(Context context) {
        this(context, null);
    }

    public CustomKeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // The children are added to this FrameLayout here, but lookups and listeners wait for
        // onFinishInflate, which the framework calls only when this view comes from XML; if the
        // view is built in code, the button fields stay null.
        initInflate(context);
    }

    private void initInflate(Context context) {
        inflate(context, R.layout.socail_num_input, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        onCreate();
    }

    private void onCreate() {
        initView();
    }

    private void initView() {
        mButton_0 = (Button) findViewById(R.id.id_btn_0);
        mButton_1 = (Button) findViewById(R.id.id_btn_1);
        mButton_2 = (Button) findViewById(R.id.id_btn_2);
        mButton_3 = (Button) findViewById(R.id.id_btn_3);
        mButton_4 = (Button) findViewById(R.id.id_btn_4);
        mButton_5 = (Button) findViewById(R.id.id_btn_5);
        mButton_6 = (Button) findViewById(R.id.id_btn_6);
        mButton_7 = (Button) findViewById(R.id.id_btn_7);
        mButton_8 = (Button) findViewById(R.id.id_btn_8);
        mButton_9 = (Button) findViewById(R.id.id_btn_9);
        mButton_clear = (Button) findViewById(R.id.id_btn_del_all);
        mButton_del = (ImageButton) findViewById(R.id.id_btn_del);
        mEditText = (LineEditText) findViewById(R.id.id_edit_socail_num);
        mButton_next = (Button) findViewById(R.id.id_btn_next);
        mButton_0.setOnClickListener(this);
        mButton_1.setOnClickListener(this);
        mButton_2.setOnClickListener(this);
        mButton_3.setOnClickListener(this);
        mButton_4.setOnClickListener(this);
        mButton_5.setOnClickListener(this);
        mButton_6.setOnClickListener(this);
        mButton_7.setOnClickListener(this);
        mButton_8.setOnClickListener(this);
        mButton_9.setOnClickListener(this);
        mButton_clear.setOnClickListener(this);
        mButton_del.setOnClickListener(this);

        mButton_0.setOnFocusChangeListener(getFocusChangeListener());
        mButton_1.setOnFocusChangeListener(getFocusChangeListener());
        mButton_2.setOnFocusChangeListener(getFocusChangeListener());
        mButton_3.setOnFocusChangeListener(getFocusChangeListener());
        mButton_4.setOnFocusChangeListener(getFocusChangeListener());
        mButton_5.setOnFocusChangeListener(getFocusChangeListener());
        mButton_6.setOnFocusChangeListener(getFocusChangeListener());
        mButton_7.setOnFocusChangeListener(getFocusChangeListener());
        mButton_8.setOnFocusChangeListener(getFocusChangeListener());
        mButton_9.setOnFocusChangeListener(getFocusChangeListener());
        mButton_clear.setOnFocusChangeListener(getFocusChangeListener());
        mButton_del.setOnFocusChangeListener(getFocusChangeListener());
        // The next button gets only the focus animation; no click listener is set on it here, and
        // onClick below has no case for it.
        mButton_next.setOnFocusChangeListener(getFocusChangeListener());

        //10位长度
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
    }

    @Override
    public void onClick(View view) {
        String et_input = mEditText.getText().toString();
        // The highlight colour is applied on every click, including backspace on empty text,
        // before the switch decides the edit.
        mEditText.setTextColor(mContext.getResources().getColor(R.color.tab_text_highlight));
        switch (view.getId()) {
            case R.id.id_btn_0:
            case R.id.id_btn_1:
            case R.id.id_btn_2:
            case R.id.id_btn_3:
            case R.id.id_btn_4:
            case R.id.id_btn_5:
            case R.id.id_btn_6:
            case R.id.id_btn_7:
            case R.id.id_btn_8:
            case R.id.id_btn_9:
                // The appended text is the clicked button's label, so one case serves all ten
                // digit buttons.
                mEditText.setText(et_input + ((Button) view).getText());
                break;
            case R.id.id_btn_del_all:
                mEditText.setText("");
                break;
            case R.id.id_btn_del:
                int len = et_input.length();
                // Checking the length avoids substring(0, -1) on empty input; "1234" becomes
                // "123".
                if (len > 0) {
                    mEditText.setText(et_input.substring(0, et_input.length() - 1));
                }
                break;
        }
    }

    /**
     * Builds a fresh listener on each call, so each button holds its own instance; the enlarge and
     * decrease animations are loaded again on every focus change.
     */
    private OnFocusChangeListener getFocusChangeListener() {
        OnFocusChangeListener listener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.edit_contact_scale_enlarge));
                } else {
                    v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.edit_contact_scale_decrease));
                }
            }
        };
        return listener;
    }
}
