/*
 * Stand-in for ColorPicker (petrov.kristiyan.colorpicker), which is not served from Maven Central:
 * a dialog that shows the colours of an array resource in a grid, marks the default colour and
 * reports the tapped one.
 */
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridLayout;

/**
 * Builds an AlertDialog holding a grid of round swatches from the colours read by setColors, with
 * a thicker ring on each swatch equal to the default colour. Tapping a swatch dismisses the dialog
 * and reports its position and colour. The cancel button or the back key reports onCancel. The
 * setters chain and are read once, when show runs.
 */
public class ColorPicker {

    public interface OnChooseColorListener {
        void onChooseColor(int position, int color);

        void onCancel();
    }

    private final Activity activity;
    private int[] colors = new int[0];
    private int columns = 5;
    private boolean hasDefaultColor;
    private int defaultColor;
    private OnChooseColorListener listener;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    /** Reads the colours from an array resource whose items are colour values. */
    public ColorPicker setColors(int arrayRes) {
        TypedArray array = activity.getResources().obtainTypedArray(arrayRes);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();
        return this;
    }

    public ColorPicker setOnChooseColorListener(OnChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPicker setDefaultColorButton(int color) {
        this.defaultColor = color;
        this.hasDefaultColor = true;
        return this;
    }

    public ColorPicker setColumns(int columns) {
        this.columns = Math.max(1, columns);
        return this;
    }

    public void show() {
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(columns);
        grid.setPadding(dp(16), dp(16), dp(16), dp(16));

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(grid)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (listener != null) listener.onCancel();
                    }
                })
                .create();

        for (int i = 0; i < colors.length; i++) {
            final int position = i;
            final int color = colors[i];
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            // The default colour gets a thick ring; the others a thin one, so light colours show.
            boolean isDefault = hasDefaultColor && color == defaultColor;
            circle.setStroke(isDefault ? dp(4) : dp(1), isDefault ? 0xFF616161 : 0x40000000);

            View swatch = new View(activity);
            swatch.setBackground(circle);
            swatch.setSelected(isDefault);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) listener.onChooseColor(position, color);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = dp(40);
            params.height = dp(40);
            params.setMargins(dp(6), dp(6), dp(6), dp(6));
            grid.addView(swatch, params);
        }
        dialog.show();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
