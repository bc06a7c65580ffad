package com.galdalio.clash.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galdalio.clash.R;

/**
 * A question with a sure and a cancel button. Java, so that the content can be set both as
 * {@code setContent(text)} and as the property {@code content}, as the screens do.
 */
public class RxDialogSureCancel extends Dialog {
    private final TextView contentView;
    private final TextView sureView;
    private final TextView cancelView;

    public RxDialogSureCancel(Context context) {
        super(context);
        setContentView(R.layout.dialog_sure_cancel);
        contentView = findViewById(R.id.tv_sure_cancel_content);
        sureView = findViewById(R.id.tv_sure);
        cancelView = findViewById(R.id.tv_cancel);
    }

    public String getContent() {
        return contentView.getText().toString();
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setSureListener(View.OnClickListener listener) {
        sureView.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }
}
