/*
 * Presents a lesson screen that uses up to three native handles. start creates a LessonHandle,
 * whose observer later hands over a CompoundListHandle for the lesson list and a
 * LessonDetailsHandle for progress; each is started with its own observer and kept in a field so
 * stop can tear all three down. Results reach a weakly held view, and a null handover shows an
 * error instead. It does not extend BasePresenter and keeps only the application context.
 */
package com.dalronix.recipes.presenters;

import android.content.Context;
import android.util.Log;

import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.contract.LessonContract;
import com.dalronix.recipes.nativelib.CommentList;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.CompoundListHandle;
import com.dalronix.recipes.nativelib.CompoundListObserver;
import com.dalronix.recipes.nativelib.LessonDetailsHandle;
import com.dalronix.recipes.nativelib.LessonDetailsObserver;
import com.dalronix.recipes.nativelib.LessonHandle;
import com.dalronix.recipes.nativelib.LessonObserver;
import com.dalronix.recipes.nativelib.LessonProgress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LessonPresenter implements com.dalronix.recipes.contract.LessonContract.LessonPresenter {
    private static final String TAG = LessonPresenter.class.getSimpleName();
    private LessonHandle lessonHandle;
    private CompoundListHandle listHandle;
    private LessonDetailsHandle detailsHandle;
    private WeakReference<com.dalronix.recipes.contract.LessonContract.LessonView> listenerRef;
    private Context context;

    public LessonPresenter(Context context) {
        // getApplicationContext avoids keeping the caller's Activity or other short-lived context
        // alive.
        this.context = context.getApplicationContext();
    }

    public void start() {
        // The list and details handles are not returned here; they arrive later through the
        // observer callbacks below.
        this.lessonHandle = LessonHandle.create(false);
        this.lessonHandle.start(new LessonObserver() {
            // A null handle shows an error on the view and leaves listHandle unchanged.
            public void onListHandleCreate(CompoundListHandle handle) {
                if(handle == null) {
                    if(LessonPresenter.this.listenerRef != null && LessonPresenter.this.listenerRef.get() != null) {
                        ((LessonContract.LessonView)LessonPresenter.this.listenerRef.get()).showError();
                    }

                } else {
                    LessonPresenter.this.listHandle = handle;
                    LessonPresenter.this.listHandle.start(new CompoundListObserver() {
                        public void onUpdate(ArrayList<ListChange> changes, CompoundList list) {
                            int count;
                            // Logs the size and each entry at debug level, treating a null list as
                            // 0 entries; the view still receives the null list.
                            Log.d(TAG, "Lesson count: " + (list == null ? 0 : list.count()));
                            if(list != null) {
                                count = list.count();
                                if(count > 0) {
                                    for(int i = 0; i < count; ++i) {
                                        Log.d(TAG, "\t" + list.get(i));
                                    }
                                }
                            }

                            if(LessonPresenter.this.listenerRef != null && LessonPresenter.this.listenerRef.get() != null) {
                                ((LessonContract.LessonView)LessonPresenter.this.listenerRef.get()).showContent();
                                ((LessonContract.LessonView)LessonPresenter.this.listenerRef.get()).onListChanged(changes, list);
                            }

                        }
                    });
                }
            }

            public void onDetailsHandleCreate(LessonDetailsHandle handle) {
                // A null handle shows an error on the view and leaves detailsHandle unchanged.
                if(handle == null) {
                    if(LessonPresenter.this.listenerRef != null && LessonPresenter.this.listenerRef.get() != null) {
                        ((LessonContract.LessonView)LessonPresenter.this.listenerRef.get()).showError();
                    }

                } else {
                    LessonPresenter.this.detailsHandle = handle;
                    LessonPresenter.this.detailsHandle.start(new LessonDetailsObserver() {
                        public void onLessonProgressUpdate(LessonProgress progress) {
                            if(LessonPresenter.this.listenerRef != null && LessonPresenter.this.listenerRef.get() != null) {
                                ((LessonContract.LessonView)LessonPresenter.this.listenerRef.get()).showContent();
                                ((LessonContract.LessonView)LessonPresenter.this.listenerRef.get()).onLessonLoaded(progress, LessonPresenter.this.detailsHandle);
                            }

                        }

                        // Comment updates are ignored on this screen.
                        public void onCommentsUpdate(ArrayList<ListChange> changes, CommentList list) {
                        }
                    });
                }

            }
        });
    }

    @Override
    public void loadData() {
        // Before start or after stop there is no lesson handle, so the view shows an error instead
        // of refreshing.
        if(this.lessonHandle != null) {
            this.lessonHandle.refresh();
        } else if(this.listenerRef != null && this.listenerRef.get() != null) {
            ((LessonContract.LessonView)this.listenerRef.get()).showError();
        }

    }

    /**
     * Stops the lesson handle first, then the two handles it handed over; each field is cleared,
     * so a repeated stop does nothing and a later loadData shows an error.
     */
    public void stop() {
        if(this.lessonHandle != null) {
            this.lessonHandle.stop();
            this.lessonHandle = null;
        }

        if(this.listHandle != null) {
            this.listHandle.stop();
            this.listHandle = null;
        }

        if(this.detailsHandle != null) {
            this.detailsHandle.stop();
            this.detailsHandle = null;
        }

    }

    @Override
    public void attachView(com.dalronix.recipes.contract.LessonContract.LessonView view) {
        this.listenerRef = new WeakReference(view);
    }
}
