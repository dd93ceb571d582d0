package com.dalronix.recipes.nativelib;

/**
 * The course tab: hands out the course list while no course is taken, else the taken course's
 * details handle; switches when a course is taken or ends, stopping the child it replaces.
 */
final class LessonHandleImpl extends LessonHandle {
    private LessonObserver observer;
    private long mode = -1;
    private CompoundListHandle list;
    private LessonDetailsHandleImpl details;

    @Override
    public void start(LessonObserver observer) {
        synchronized (this) {
            this.observer = observer;
            mode = -1;
        }
        Lessons.live.add(this);
        modeChanged();
    }

    @Override
    public void stop() {
        Lessons.live.remove(this);
        synchronized (this) {
            observer = null;
            stopChildren();
        }
    }

    private void stopChildren() {
        if (list != null) list.stop();
        if (details != null) details.stop();
        list = null;
        details = null;
    }

    @Override
    public void refresh() {
        CompoundListHandle l;
        LessonDetailsHandleImpl d;
        synchronized (this) {
            if (mode != Lessons.current()) {
                modeChanged();
                return;
            }
            l = list;
            d = details;
        }
        if (l != null) l.reload();
        if (d != null) d.refresh();
    }

    /** Hands out a new child when the course taken changed. */
    void modeChanged() {
        Core.post(new Runnable() {
            @Override
            public void run() {
                LessonObserver obs;
                CompoundListHandle l = null;
                LessonDetailsHandleImpl d = null;
                long now = Lessons.current();
                synchronized (LessonHandleImpl.this) {
                    if (observer == null || now == mode) return;
                    obs = observer;
                    mode = now;
                    stopChildren();
                    if (now == 0) l = list = new CompoundListHandleImpl((byte) 8);
                    else d = details = new LessonDetailsHandleImpl(now);
                }
                if (now == 0) obs.onListHandleCreate(l);
                else obs.onDetailsHandleCreate(d);
            }
        });
    }
}
