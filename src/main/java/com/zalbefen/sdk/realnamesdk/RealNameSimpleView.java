/*
 * Shows a centered dialog that cannot be cancelled, where the user types an ID number and a name,
 * checks them, and hands the pair to a caller-supplied callback. ShowRealNameView stores the
 * callback, shows the dialog, and only then looks up the views, since the layout is set in
 * onCreate, which runs on the first show. Error hints are set on the EditText fields themselves.
 */
package com.zalbefen.sdk.realnamesdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class RealNameSimpleView extends Dialog {
    private int layoutResID;
    private Button mOkBt;
    private EditText mEditTextIDCardNum;
    private EditText mEditTextName;

    public interface OnRealNameViewCallBack {
        void OnSuccess(String IDCardNumber, String RealName);

        void OnFail(int erorr_code);
    }
    private OnRealNameViewCallBack mRealNameListener = null;
    private Context mContext = null;

    /**
     * The context must be an Activity, since onCreate casts it to get the window manager.
     */
    public RealNameSimpleView(Context context) {
        super(context, R.style.zalbefen_realname_dialog);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_name_simple_layout);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager windowManager = ((Activity) mContext).getWindowManager();
        windowManager.getDefaultDisplay();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setAttributes(lp);
        // Neither back nor a touch outside closes it, so it stays open until the caller dismisses
        // it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void InitRealNameView() {

        mEditTextIDCardNum = findViewById(R.id.til_idCardNum);
        mEditTextIDCardNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String account = mEditTextIDCardNum.getText().toString();
                // Any length other than 18 sets the hint, whether too short or too long, for
                // example 17 or 19 characters.
                if (account.length() != 18) {
                    mEditTextIDCardNum.setError("请输入长度为18位的身份证号");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEditTextName = findViewById(R.id.til_name);
        mEditTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mOkBt = findViewById(R.id.ok);
        mOkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The ID format is checked first, then the name, and the first failure sets its
                // hint and stops; a valid ID with a one-character name reaches OnSuccess only
                // after the name gets a second character.
                if (!Util.isIDNumber(mEditTextIDCardNum.getText().toString())) {
                    mEditTextIDCardNum.setError("输入的身份证号格式不正确");
                    return;
                }
                if (mEditTextName.getText().length() < 2) {
                    mEditTextName.setError("输入的姓名长度不得少于两位");
                    return;
                }
                // The dialog is not dismissed here; the caller closes it once the data is
                // accepted.
                mRealNameListener.OnSuccess(mEditTextIDCardNum.getText().toString(),mEditTextName.getText().toString());
            }
        });

    }


    /**
     * The listener is replaced on each call, so only the latest caller receives OnSuccess.
     */
    public void ShowRealNameView(OnRealNameViewCallBack realNameListener) {
        mRealNameListener = realNameListener;
        show();
        InitRealNameView();
    }


}
