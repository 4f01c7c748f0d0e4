// Stand-in for MPAndroidChart's Description (the library is not available here); the app only
// disables it, and the stand-in chart draws no description.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
