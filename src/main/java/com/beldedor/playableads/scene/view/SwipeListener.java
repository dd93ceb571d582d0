package com.beldedor.playableads.scene.view;

/**
 * Implemented per touch region; direction values match Gesture.direction.
 */
interface SwipeListener {
    /**
     * invoked when a touch on the view ends.
     * @param direction 0 for a tap, 1 for a horizontal swipe, 2 for a vertical swipe
     * @return true if the event was handled; the listener is then no longer called.
     */
    boolean onSwipe(int direction);
}
