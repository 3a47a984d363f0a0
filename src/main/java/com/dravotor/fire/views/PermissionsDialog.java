/*
 * Builds a dialog from the dialog_permissions layout and forwards its two button clicks to one
 * listener. Each setter returns the dialog, so they can be chained before show. setSingle(true)
 * removes the negative button from the layout. A click with no listener set does nothing, and
 * neither click dismisses the dialog here, so closing it is left to the listener.
 */
package com.dravotor.fire.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatia.wdyy.lbmnq.R;

/**
 * The permissions dialog: an image, a title, a message, a positive button and a negative one that
 * setSingle(true) hides.
 */
public class PermissionsDialog extends Dialog {
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    private final ImageView mImageView;
    private final TextView mTitleView;
    private final TextView mMessageView;
    private final Button mNegativeButton;
    /**
     * Null until setOnClickBottomListener is called; clicks read it when they happen, so it can be
     * replaced at any time.
     */
    private OnClickBottomListener mListener;

    public PermissionsDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_permissions);
        mImageView = findViewById(R.id.permissionsImage);
        mTitleView = findViewById(R.id.permissionsTitle);
        mMessageView = findViewById(R.id.permissionsMessage);
        mNegativeButton = findViewById(R.id.permissionsNegative);
        // The positive button needs no field, because only its click is wired.
        findViewById(R.id.permissionsPositive).setOnClickListener((v) -> {
            if (mListener != null) {
                mListener.onPositiveClick();
            }
        });
        mNegativeButton.setOnClickListener((v) -> {
            if (mListener != null) {
                mListener.onNegtiveClick();
            }
        });
    }

    public PermissionsDialog setImageResId(int resId) {
        mImageView.setImageResource(resId);
        return this;
    }

    /**
     * A String overload next to Dialog's own setTitle, writing to the layout's title view and
     * returning this for chaining.
     */
    public PermissionsDialog setTitle(String title) {
        mTitleView.setText(title);
        return this;
    }

    public PermissionsDialog setMessage(String message) {
        mMessageView.setText(message);
        return this;
    }

    public PermissionsDialog setSingle(boolean single) {
        // GONE rather than INVISIBLE, so the hidden button takes up no space.
        mNegativeButton.setVisibility(single ? View.GONE : View.VISIBLE);
        return this;
    }

    public PermissionsDialog setOnClickBottomListener(OnClickBottomListener listener) {
        mListener = listener;
        return this;
    }
}
