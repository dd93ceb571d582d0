package com.dalronix.recipes.nativelib;

/**
 * The courses: the one the user is taking and its progress, kept on the device.
 */
final class Lessons {
    private Lessons() {
    }

    static boolean take(long id) {
        return false;
    }

    static LessonProgress todayUnfinished() {
        return null;
    }
}
