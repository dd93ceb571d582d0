/*
 * Shows a title-and-message banner as a system-alert window pinned to the top of the screen,
 * offset by a margin from resources. setContent stores the text and the Intent, and show either
 * adds a newly inflated view to the WindowManager or, when already showing, only replaces the
 * text. Tapping the close button hides the banner; tapping the body launches a copy of the stored
 * Intent in a new task and then hides it.
 */
package com.dalronix.recipes.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;

public class FloatNotifyWindow {
	private static final String TAG = FloatNotifyWindow.class.getSimpleName();

	private TextView contentView;
	private String content;
	private View rootView = null;
    private WindowManager windowManager = null;
    private Context appContext = null;
    private Intent targetIntent;

    /**
     * True between a successful addView and the matching removeView; show and hide check it so the
     * view is not added twice or removed while absent.
     */
    private boolean isShowing = false;
    
	public FloatNotifyWindow(Context context) {
        this.appContext = context.getApplicationContext();
        this.windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
    }
	
	public void setContent(Intent intent, String title, String msg) {
		System.currentTimeMillis();
		// Title and message are joined with a newline into the one string later shown; a null
		// title makes the StringBuffer constructor throw, while a null msg is appended as the text
		// null.
		StringBuffer contentBf = new StringBuffer(title);
		contentBf.append("\n");
		contentBf.append(msg);
		content = contentBf.toString();

        // The Intent is read only when the body is tapped, so the most recent setContent decides
        // what launches, even for a view already on screen.
        this.targetIntent = intent;
	}
	
	public void show(){
		try{
			if(!isShowing){
                rootView = createView(appContext);
                
                int marginTop = appContext.getResources().getDimensionPixelSize(R.dimen.float_notify_margin_top);
                WindowManager.LayoutParams layoutParams;
                layoutParams = new WindowManager.LayoutParams();
                // A system-alert window that is not focusable and not touch-modal lets touches
                // outside the banner reach the windows beneath and leaves key focus elsewhere.
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                layoutParams.format = PixelFormat.TRANSLUCENT;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.x = 0;
                layoutParams.y = marginTop;
                layoutParams.gravity = Gravity.TOP;

                contentView.setText(content);
                windowManager.addView(rootView, layoutParams);
                
                // Set only after addView returns, so if adding throws, the catch below logs it and
                // the next show tries again with a fresh view.
                isShowing = true;
            }else{
            	// just change the content
            	contentView.setText(content);
            	
                isShowing = true;
            }
		}catch(Throwable e){
			Log.d(TAG, "error occur while show float notify!");
		}
	}
	
	public void hide(){
		if (isShowing && rootView != null) {
            windowManager.removeView(rootView);
            isShowing = false;
        }
	}
	
	private View createView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the window gets its size and position only from the
		// LayoutParams built in show.
		View rootView = inflater.inflate(R.layout.float_notify_view, null);
		View.OnClickListener onClickListener;
		
		//close btn
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		};
		ViewFinder.findView(rootView, R.id.close).setOnClickListener(onClickListener);
		
		//content
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A copy is launched so adding NEW_TASK leaves the stored Intent unchanged; the
				// flag is required because appContext is not an Activity.
				Intent intent = new Intent(targetIntent);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
				
				hide();
			}
		};
		ViewFinder.findView(rootView, R.id.content_ll).setOnClickListener(onClickListener);
		
		contentView = ViewFinder.findView(rootView, R.id.notify_content);
		return rootView;
	}
}
