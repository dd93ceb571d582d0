/*
 * Classifies a finished touch as a tap, horizontal swipe or vertical swipe by comparing its down
 * and up points against the system touch slop, and reports the kind to a SwipeListener.
 */
package com.beldedor.playableads.scene.view;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

class SwipeTouchListener implements View.OnTouchListener {
    private float downX, downY;
    private int touchSlop;
    private SwipeListener listener;
    SwipeTouchListener(Context context, SwipeListener listener) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.listener = listener;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming ACTION_DOWN keeps the following events of the gesture coming to this view.
        boolean consume = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
            }
            break;
            // A cancel is measured like a release, using the cancel event's coordinates.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                int xOffsets = 0;
                int yOffsets = 0;
                int xDistance = (int) Math.abs(event.getX() - downX);
                int yDistance = (int) Math.abs(event.getY() - downY);
                xOffsets += xDistance;
                yOffsets += yDistance;
                Log.e("offsets", "xOffsets:" + xDistance + ";yOffsets:" + yDistance);
                // The larger axis wins; a movement under the slop on that axis is a tap. Example:
                // with slop 24, dx 10 and dy 5 is a tap, and dx 80 and dy 30 is a horizontal
                // swipe.
                if (xOffsets > yOffsets) {
                    if(xOffsets < touchSlop) {
                        if(listener != null) {
                            // tap
                            if(listener.onSwipe(0)) {
                                // Once the listener handles an event it is dropped. Later taps
                                // then go unconsumed, while later swipes are still consumed.
                                listener = null;
                            }
                        } else {
                            consume = false;
                        }
                    } else {
                        // horizontal swipe
                        if(listener != null && listener.onSwipe(1)) {
                            listener = null;
                        }
                    }
                } else {
                    if(yOffsets < touchSlop) {
                        if(listener != null) {
                            // tap
                            if(listener.onSwipe(0)) {
                                listener = null;
                            }
                        } else {
                            consume = false;
                        }
                    } else {
                        // vertical swipe
                        if(listener != null && listener.onSwipe(2)) {
                            listener = null;
                        }
                    }
                }
            }
            break;
        }
        return consume;
    }
}
