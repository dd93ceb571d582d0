/*
 * Runs a search screen where an EditText feeds a SearchPresenter, and a SearchFragment acts as the
 * presenter's view. Text changes are debounced through a Handler: three or more characters
 * schedule message 1000 after 1.5 seconds, and each new change cancels the pending one, so a
 * search runs only after the user pauses. A global-layout listener reports the gap between the
 * root layout and the visible window frame to the view. It also hides the keyboard once after an
 * intent has prefilled the box. A topic or lock-screen extra in an intent marks the screen as
 * opened from a notification, which reroutes back navigation to MainActivity.
 */
package com.dalronix.recipes;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.contract.SearchContract;
import com.dalronix.recipes.fragments.SearchFragment;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.SearchDirection;
import com.dalronix.recipes.nativelib.SearchSource;
import com.dalronix.recipes.presenters.SearchPresenter;

import java.lang.ref.WeakReference;

public class SearchActivity extends OrientationActivity
		implements TextWatcher, View.OnClickListener {

	private static final String TAG = SearchActivity.class.getSimpleName();

	private EditText mSearchBox;
	private View mCleanLL;

	/**
	 * Set true by handleIntent when it finds either extra and never reset here. It picks the
	 * analytics source in onResume and makes back navigation open MainActivity first.
	 */
	private boolean fromNotification = false;
	/**
	 * True only while handleIntent runs from onCreate during a restore, so a recreated activity
	 * does not log the topic-click event a second time.
	 */
	private boolean skipNotifyLog = false;
	private SearchContract.SearchPresenter presenter;
	private Handler handler;

	private View rootLayout;
	private View searchHint;

	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
	/**
	 * Set by handleIntent and consumed by the layout listener on the first layout with a positive
	 * height gap and a focused view.
	 */
	private boolean mPendingHideKeyboard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.dalronix.recipes.R.layout.activity_search);
		// A non-null bundle means the activity is being restored, so the existing fragment is
		// reused and not added again.
		boolean recreate = (savedInstanceState != null);

		mSearchBox = (EditText) ViewFinder.findView(this, com.dalronix.recipes.R.id.search_box_et);
		presenter = new SearchPresenter(this);
		handler = new SearchHandler(this, presenter);

		SearchFragment searchFragment = null;
		if (recreate) {
			try {
				// The tag matches the one used in ft.add below. A failed lookup or cast is
				// swallowed and a new fragment is made.
				searchFragment = (SearchFragment) getFragmentManager().findFragmentByTag(SearchFragment.class.getName());
			} catch (Exception e) {
				// fall back to a new fragment below
			}
		}
		if (searchFragment == null) {
			searchFragment = SearchFragment.newInstance(presenter);
		} else {
			// A restored fragment is a new instance built by the platform, so it must be handed
			// this activity's new presenter.
			searchFragment.setPresenter(presenter);
		}

		// The view is attached and the input bound before start() is called.
		presenter.attachView(searchFragment);
		presenter.bindSearchInput(mSearchBox);
		// On recreation the FragmentManager re-adds the fragment itself, so it is only added on
		// first creation.
		if (!recreate) {

			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (!searchFragment.isAdded()) {
				ft.add(com.dalronix.recipes.R.id.fragment_container, searchFragment, searchFragment.getClass().getName());
			} else
				ft.show(searchFragment);
			ft.commit();
		}

		presenter.start();

		mSearchBox.addTextChangedListener(this);

		rootLayout = ViewFinder.findView(this, com.dalronix.recipes.R.id.root_layout);
		// The field starts null on every new instance, so each activity builds its own listener.
		// onDestroy removes it and clears the field.
		if (keyboardLayoutListener == null) {
			keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
					// Example: a root layout measuring 1920 with a visible frame bottom of 1100
					// gives a heightDiff of 820. When the frame reaches the root's height, the gap
					// is 0.
					int heightDiff = rootLayout.getMeasuredHeight() - (r.bottom);
					presenter.getView().onCountChanged(heightDiff);
					// Hides the keyboard only when there is a positive gap and a focused view to
					// supply a window token. Clearing the flag stops later layouts from hiding it
					// again.
					if (mPendingHideKeyboard && heightDiff > 0 && getCurrentFocus() != null) {
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                                hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_IMPLICIT_ONLY);
                        mPendingHideKeyboard = false;
					}
				}
			};
		}

		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

		ViewFinder.findView(this, com.dalronix.recipes.R.id.back).setOnClickListener(this);
		mCleanLL = ViewFinder.findView(this, com.dalronix.recipes.R.id.clean_ll);
		mCleanLL.setOnClickListener(this);

		searchHint = ViewFinder.findView(this, R.id.search_hint);
		skipNotifyLog = recreate;
		handleIntent(getIntent());
		skipNotifyLog = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// The topic extra wins over the lock-screen text when both are present.
		String topicTitle = intent.getStringExtra("com.dalronix.recipes.extra.TOPIC");
		String lockHint = intent.getStringExtra("extra_lock_screen_search_text");
		String hintString = topicTitle != null ? topicTitle : lockHint;
		if (hintString != null) {
			mSearchBox.setText(hintString);
			// Puts the cursor at the end of the prefilled text.
			Selection.setSelection(mSearchBox.getText(), hintString.length());

			fromNotification = true;
			mPendingHideKeyboard = true;

			// Only a topic extra logs the click event; lock-screen text does not.
			if (topicTitle != null && !skipNotifyLog) {
				com.facebook.appevents.AppEventsLogger.newLogger(this).logEvent("Notify_DailyTopic_Click");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.switchScreen(AppUtils.ScreenType.SEARCH_LIST_SCREEN);
		// The source is chosen again on every resume from the current flag.
		Analytics.get().logScreenSearch(
				fromNotification ? SearchSource.TOPIC_NOTIFICATION : SearchSource.HOME_ICON);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.get().endScreenSearch();
	}

	@Override
	protected void onDestroy() {
		// Logs any remaining text as outgoing keywords before the views and the presenter are torn
		// down.
		if (mSearchBox.getText() != null && !mSearchBox.getText().toString().isEmpty()) {
			Analytics.get().logKeywords(mSearchBox.getText().toString(), SearchDirection.OUT);
		}

		if (handler != null) {
			// Drops any pending debounced search so it cannot fire after destroy.
			handler.removeCallbacksAndMessages(null);
		}

		mSearchBox.removeTextChangedListener(this);

		rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
		keyboardLayoutListener = null;
		presenter.stop();
		presenter = null;

		super.onDestroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Texts of 0–2 characters cancel the pending search and search nothing. For example, "eg"
		// (length 2) stops here while "egg" (length 3) schedules a search. The hint shows only
		// when the box is empty, and the clear button only when it is not.
		if (s == null || s.length() <= 2) {
			if (presenter.getView() != null && presenter.getView().isSearching()) {
				presenter.getView().showEmpty3();
				presenter.getView().setLoading(false);
			}

			searchHint.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
			mCleanLL.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
			if (presenter != null) {
				handler.removeMessages(1000);
			}
			return;
		}

		searchHint.setVisibility(View.GONE);
		mCleanLL.setVisibility(View.VISIBLE);

		if (presenter != null) {
			handler.removeMessages(1000);
			// Example: typing "egg" and then "eggs" within 1.5 s removes the first message, so
			// only "eggs" is searched, 1500 ms after the last keystroke.
			Message msg = Message.obtain();
			msg.what = 1000;
			// toString takes a snapshot, because s is the box's live text.
			msg.obj = s.toString();
			handler.sendMessageDelayed(msg, 1500L);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.dalronix.recipes.R.id.back:
			// When opened from a notification, MainActivity is started before this screen
			// finishes, so the user does not leave the app.
			if (fromNotification) {
				openMainScreen();
			}
			finish();
			break;
		case com.dalronix.recipes.R.id.clean_ll: {
			// Clearing the text calls onTextChanged with length 0, which cancels any pending
			// search and shows the hint. The keyboard is then offered for new input.
			mSearchBox.setText("");
			v.setVisibility(View.GONE);
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
					showSoftInput(mSearchBox, InputMethodManager.SHOW_IMPLICIT);
		}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (fromNotification) {
			openMainScreen();
			finish();
		} else {
			super.onBackPressed();
		}
	}

	private void openMainScreen() {
		Intent intent = new Intent(this, MainActivity.class);
		// The value is put as a short, so the receiver must read it as a short.
		intent.putExtra("EXTRA_MAIN_FROM", (short) 2);
		startActivity(intent);
	}

	/**
	 * Static and holding only weak references, so a queued message does not keep the activity or
	 * the presenter alive.
	 */
	static class SearchHandler extends Handler {

		private WeakReference<Activity> activityRef;
		private WeakReference<SearchContract.SearchPresenter> presenterRef;

		SearchHandler(Activity activity, SearchContract.SearchPresenter presenter) {
			activityRef = new WeakReference<Activity>(activity);
			presenterRef = new WeakReference<SearchContract.SearchPresenter>(presenter);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// If either referent has been collected, the message is dropped.
				if (activityRef == null || activityRef.get() == null || presenterRef == null
						|| presenterRef.get() == null) {
					return;
				}

				((InputMethodManager) activityRef.get().getSystemService(INPUT_METHOD_SERVICE)).
						hideSoftInputFromWindow(activityRef.get().getWindow().getDecorView().getWindowToken(), 0);

				// The keyboard is hidden first, then the presenter searches the snapshot string
				// from onTextChanged.
				presenterRef.get().search(msg.obj.toString());
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
}
