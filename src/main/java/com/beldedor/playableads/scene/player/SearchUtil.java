/*
 * Binary search over a sorted int array that returns a neighbouring index instead of a found flag;
 * Timeline.indexOf uses it.
 */
package com.beldedor.playableads.scene.player;

import java.util.Arrays;

class SearchUtil {

    public static int search(int[] a, int key, boolean exclusive, boolean stayInBounds) {
        int index = Arrays.binarySearch(a, key);
        if (index < 0) {
            // For a missing key this is the index of the last element below the key, so 5 in {1,
            // 10000001} gives 0. For a match, the loop below stops one before the first copy, and
            // exclusive moves onto that copy.
            index = -(index + 2);
        } else {
            while (--index >= 0 && a[index] == key) {}
            if (exclusive) {
                index++;
            }
        }
        return stayInBounds ? Math.max(0, index) : index;
    }

}
