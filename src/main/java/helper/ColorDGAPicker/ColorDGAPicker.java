/*
 * Builds a colour-swatch dialog entirely in code, with no layout file. The constructor lays the
 * fixed palette out in rows of COLUMNS_DG square swatches and keeps each TextView in swatchesDG at
 * its palette index, so setColor can walk both arrays in step. A tap ticks the tapped swatch
 * through setColor, then passes the colour to the callback if one is set. The dialog never
 * dismisses itself.
 */
package helper.ColorDGAPicker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A small dialog of colour swatches. The swatch of the current colour (setColor) carries a tick;
 * tapping a swatch hands its colour to the callback, which decides when to dismiss.
 */
public class ColorDGAPicker extends Dialog {

    /**
     * Twenty opaque colours; with COLUMNS_DG at 5 they fill exactly four full rows.
     */
    private static final int[] COLORS_DG = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
            0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800,
            0xFFFF5722, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B, 0xFF000000};
    private static final int COLUMNS_DG = 5;

    /**
     * Same length and indexing as COLORS_DG, filled once in the constructor, so setColor never
     * meets an empty slot.
     */
    private final TextView[] swatchesDG = new TextView[COLORS_DG.length];
    /**
     * Null until setCallback; a tap with no callback only moves the tick.
     */
    private ColorDGAPickerCallback callbackDG;

    public ColorDGAPicker(Activity activity) {
        super(activity);
        setTitle("Select colour");
        float density = activity.getResources().getDisplayMetrics().density;
        // Converts dp to pixels: at density 2 a 48dp swatch is 96 px, the 4dp margin 8 px and the
        // outer padding 24 px.
        int size = (int) (48 * density);
        int margin = (int) (4 * density);

        LinearLayout rootDG = new LinearLayout(activity);
        rootDG.setOrientation(LinearLayout.VERTICAL);
        rootDG.setPadding(margin * 3, margin * 3, margin * 3, margin * 3);
        LinearLayout row = null;
        for (int i = 0; i < COLORS_DG.length; i++) {
            // New rows start at indices 0, 5, 10 and 15; because index 0 always starts one, row is
            // never null at addView.
            if (i % COLUMNS_DG == 0) {
                row = new LinearLayout(activity);
                rootDG.addView(row);
            }
            // Copied into a final local so each click listener keeps its own colour.
            final int color = COLORS_DG[i];
            TextView swatch = new TextView(activity);
            swatch.setBackgroundColor(color);
            swatch.setGravity(Gravity.CENTER);
            swatch.setTextColor(Color.WHITE);
            swatch.setTextSize(20);
            swatch.setOnClickListener(v -> {
                // The tick moves before the callback runs, so the dialog already shows the new
                // choice whatever the callback does.
                setColor(color);
                if (callbackDG != null) {
                    callbackDG.onColorChosen(color);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
            swatchesDG[i] = swatch;
        }
        setContentView(rootDG);
    }

    /**
     * Marks the swatch of this colour, if the palette has it.
     */
    public void setColor(int color) {
        // Clears every other swatch. A match needs the exact int, alpha included, so a colour
        // outside the palette leaves no swatch ticked.
        for (int i = 0; i < COLORS_DG.length; i++) {
            swatchesDG[i].setText(COLORS_DG[i] == color ? "\u2713" : "");
        }
    }

    public void setCallback(ColorDGAPickerCallback callback) {
        callbackDG = callback;
    }
}
