/*
 * Shows a fixed dialog whose OK button closes it and asks the activity for write access to
 * external storage. The answer goes to the activity under request code 1, not to this dialog.
 */
package com.zalbefen.sdk.realnamesdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

/**
 * Dialog that asks for the dangerous permissions that the manifest declares (storage, for the
 * play-time cache). Like the entry dialogs, it cannot be cancelled by back or an outside touch.
 */
public class PremissionsView extends Dialog {
    private static final int REQUEST_CODE = 1;
    private final Activity mContext;

    public PremissionsView(Activity context) {
        super(context, R.style.zalbefen_realname_dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premissions_layout);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void ShowPremissionsView() {
        show();
        // Looked up after show because the layout is set in onCreate, which the first show
        // triggers; before that the button doesn't exist.
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Activity.requestPermissions exists from API 23 onward.
                mContext.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
            }
        });
    }
}
