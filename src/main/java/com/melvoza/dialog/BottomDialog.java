/*
 * Abstract base for bottom-sheet dialogs. On every show(), BottomSheetDialog first shows the
 * dialog. The window is then set to sit at the bottom of the screen, span the full width, wrap its
 * content height and use the bottom_dialog_animStyle animations.
 */
package com.melvoza.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melvoza.R;

public abstract class BottomDialog extends BottomSheetDialog {
    public BottomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.bottom_dialog_animStyle);//添加动画
    }
}
