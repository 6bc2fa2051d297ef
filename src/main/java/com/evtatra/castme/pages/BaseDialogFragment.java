/*
 * Base for dialog fragments whose subclasses supply one layout id. That layout is inflated as the
 * fragment view and also set as the dialog window's content. Views are bound with ButterKnife once
 * the view exists. Dialogs are translucent, untitled and centred, and cannot be dismissed by
 * tapping outside or by pressing back.
 */
package com.evtatra.castme.pages;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.ButterKnife;

public abstract class BaseDialogFragment extends AppCompatDialogFragment
{

    /**
     * The single layout used by both onCreateView and onCreateDialog.
     */
    protected abstract int getLayoutResId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding needs the inflated view, so it runs here rather than earlier in the fragment's
        // lifecycle.
        ButterKnife.bind(this, view);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // The layout is set on the window here, in addition to the view that onCreateView returns.
        window.setContentView(getLayoutResId());
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        // Set on the fragment, which applies its own flag to the dialog it shows.
        setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }


}
