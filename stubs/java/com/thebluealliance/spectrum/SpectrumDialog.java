// Stand-in for com.thebluealliance.spectrum.SpectrumDialog (the served library needs the old
// support library): an AndroidX DialogFragment with a title and a grid of round colour swatches,
// one per given colour in their order, each with an outline of the given width and the selected
// one with a thick dark outline. Tapping a swatch reports (true, colour) to the listener, marks it
// and dismisses the dialog when setDismissOnColorSelected(true). Its views are built in code.
package com.thebluealliance.spectrum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import androidx.fragment.app.DialogFragment;

public class SpectrumDialog extends DialogFragment {

    private static final String KEY_COLORS = "colors";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SELECTED = "selectedColor";
    private static final String KEY_OUTLINE = "outlineWidth";
    private static final String KEY_DISMISS = "dismissOnColorSelected";

    public interface OnColorSelectedListener {
        void onColorSelected(boolean positiveResult, int color);
    }

    private OnColorSelectedListener listener;
    private int selectedColor;

    public SpectrumDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final int[] colors = args.getIntArray(KEY_COLORS);
        selectedColor = args.getInt(KEY_SELECTED);
        final int outlineWidth = args.getInt(KEY_OUTLINE);
        final boolean dismissOnColorSelected = args.getBoolean(KEY_DISMISS);
        Context context = requireContext();
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int margin = (int) (8 * density);

        final GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        for (final int color : colors) {
            View swatch = new View(context);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                    markSwatches(grid, colors, outlineWidth);
                    if (listener != null) {
                        // This always passes true. The library's dialog adds OK and Cancel buttons
                        // when it does not dismiss on selection, and reports false on cancel. This
                        // stub builds no buttons, so every tap is final and no negative result is
                        // ever sent.
                        listener.onColorSelected(true, color);
                    }
                    if (dismissOnColorSelected) {
                        dismiss();
                    }
                }
            });
            grid.addView(swatch);
        }
        markSwatches(grid, colors, outlineWidth);
        return new AlertDialog.Builder(context)
                .setTitle(args.getCharSequence(KEY_TITLE))
                .setView(grid)
                .create();
    }

    private void markSwatches(GridLayout grid, int[] colors, int outlineWidth) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < colors.length; i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(colors[i]);
            if (colors[i] == selectedColor) {
                circle.setStroke((int) (3 * density), 0xFF424242);
            } else {
                circle.setStroke(outlineWidth, 0x40000000);
            }
            grid.getChildAt(i).setBackground(circle);
        }
    }

    public static class Builder {

        private final Bundle args = new Bundle();
        private OnColorSelectedListener listener;

        public Builder(Context context) {
            args.putIntArray(KEY_COLORS, new int[0]);
        }

        public Builder setColors(int[] colors) {
            args.putIntArray(KEY_COLORS, colors);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            args.putCharSequence(KEY_TITLE, title);
            return this;
        }

        public Builder setDismissOnColorSelected(boolean dismiss) {
            args.putBoolean(KEY_DISMISS, dismiss);
            return this;
        }

        public Builder setOnColorSelectedListener(OnColorSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setSelectedColor(int color) {
            args.putInt(KEY_SELECTED, color);
            return this;
        }

        /** Outline width of the swatches in pixels. */
        public Builder setOutlineWidth(int width) {
            args.putInt(KEY_OUTLINE, width);
            return this;
        }

        public SpectrumDialog build() {
            SpectrumDialog dialog = new SpectrumDialog();
            dialog.setArguments(args);
            dialog.listener = listener;
            return dialog;
        }
    }
}
