package helper.ColorDGAPicker;

/**
 * Receives the colour the user taps in a ColorDGAPicker.
 */
public interface ColorDGAPickerCallback {
    void onColorChosen(int color);
}
