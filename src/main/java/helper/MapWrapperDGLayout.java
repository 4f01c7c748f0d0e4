/*
 * Frame layout that passes each touch event to an optional listener before the normal dispatch. It
 * does not consume the event, so children such as the map still receive it.
 */
package helper;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapWrapperDGLayout extends FrameLayout {

    private OnDragListener mOnDragDGListener;

    public MapWrapperDGLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnDragDGListener != null) {
            mOnDragDGListener.onDrag(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnDragListener(OnDragListener mOnDragListener) {
        this.mOnDragDGListener = mOnDragListener;
    }

    public interface OnDragListener {
        void onDrag(MotionEvent motionEvent);
    }
}
