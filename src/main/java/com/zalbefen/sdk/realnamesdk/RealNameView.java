/*
 * Shows a centered dialog that cannot be cancelled, for entering an ID number and a name; it
 * checks both and passes them to a caller-supplied callback. The fields are TextInputLayout
 * wrappers, so hints are set on the wrappers and cleared with an empty string once a field passes.
 * ShowRealNameView stores the callback and shows the dialog before InitRealNameView looks up
 * views, because the layout is set in onCreate on the first show.
 */
package com.zalbefen.sdk.realnamesdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class RealNameView extends Dialog {
    private int layoutResID;
    private Button mOkBt;
    private EditText            mEditTextIDCardNum;
    private EditText            mEditTextName;
    private TextInputLayout     mTextInputLayoutIDCardNum;
    private TextInputLayout     mTextInputLayoutName;

    public interface OnRealNameViewCallBack {
        void OnSuccess(String IDCardNumber, String RealName);

        void OnFail(int erorr_code);
    }
    private OnRealNameViewCallBack mRealNameListener = null;
    private Context mContext = null;

    /**
     * The context must be an Activity, since onCreate casts it to get the window manager.
     */
    public RealNameView(Context context) {
        super(context, R.style.zalbefen_realname_dialog);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_name_layout);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager windowManager = ((Activity) mContext).getWindowManager();
        windowManager.getDefaultDisplay();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void InitRealNameView() {

        mTextInputLayoutIDCardNum = findViewById(R.id.til_idCardNum);
        // The layout must wrap an EditText, since getEditText supplies the field every listener
        // below is attached to.
        mEditTextIDCardNum = mTextInputLayoutIDCardNum.getEditText();
        mEditTextIDCardNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String account = mEditTextIDCardNum.getText().toString();
                // Under 18 characters sets the hint and exactly 18 clears it, while longer input
                // leaves it as it was; typing from 17 to 18 to 19 ends with no hint.
                if (account.length() < 18) {
                    mTextInputLayoutIDCardNum.setError("请输入长度为18位的身份证号");

                } else if (account.length() == 18) {
                    mTextInputLayoutIDCardNum.setError("");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mTextInputLayoutName = findViewById(R.id.til_name);

        mEditTextName = mTextInputLayoutName.getEditText();

        mEditTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the name clears its hint, which is set again only on the next OK
                // press.
                mTextInputLayoutName.setError("");

            }
        });

        mOkBt = findViewById(R.id.ok);
        mOkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name is checked only once the ID passes, and each check that passes clears
                // its own hint; OnSuccess is called only when both pass, with the dialog left open
                // for the caller to close.
                if (!Util.isIDNumber(mEditTextIDCardNum.getText().toString())) {
                    mTextInputLayoutIDCardNum.setError("输入的身份证号格式不正确");
                } else {
                    mTextInputLayoutIDCardNum.setError("");
                    if (mEditTextName.getText().length() < 2) {
                        mTextInputLayoutName.setError("输入的姓名长度不得少于两位");
                    } else {
                        mTextInputLayoutName.setError("");
                        mRealNameListener.OnSuccess(mEditTextIDCardNum.getText().toString(),mEditTextName.getText().toString());

                    }
                }
            }
        });

    }


    /**
     * Replaces the stored callback, so OnSuccess goes to the latest caller only.
     */
    public void ShowRealNameView(OnRealNameViewCallBack realNameListener) {
        mRealNameListener = realNameListener;
        this.show();
        InitRealNameView();
    }


}
