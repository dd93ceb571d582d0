/*
 * Collects a user name and a comment, keeping the keyboard visible, and returns both to the
 * calling activity. A name passed in extra_user_name is prefilled and moves focus straight to the
 * comment field. Submit checks both fields and shows a short toast for the first empty one. When
 * both are filled it finishes with RESULT_OK, putting the values in extra_comment_name and
 * extra_comment_text; back finishes without setting a result.
 */
package com.dalronix.recipes;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.norbelor.lib.view.ViewFinder;

public class CommentActivity extends OrientationActivity implements View.OnClickListener {
    private EditText commentInput;
    private EditText userNameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_comment_submit);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        ViewFinder.findView(this, R.id.comment_back).setOnClickListener(this);
        ViewFinder.findView(this, R.id.comment_submit).setOnClickListener(this);
        userNameInput = (EditText) ViewFinder.findView(this, R.id.comment_user_name);
        commentInput = (EditText) ViewFinder.findView(this, R.id.comment_text);
        // LengthFilter caps both typed and pasted text, and also the prefilled name from setText.
        // The returned name is therefore at most 20 characters and the comment at most 140.
        userNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        commentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        // A null or empty extra falls through to the name field taking focus; a non-empty one is
        // shown, and focus moves to the comment.
        String userName = getIntent().getStringExtra("extra_user_name");
        if (!TextUtils.isEmpty(userName)) {
            userNameInput.setText(userName);
            commentInput.setFocusableInTouchMode(true);
            commentInput.requestFocus();
            return;
        }
        userNameInput.setFocusableInTouchMode(true);
        userNameInput.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_back:
                finish();
                break;
            case R.id.comment_submit:
                String userName = userNameInput.getText().toString();
                String commentText = commentInput.getText().toString();
                // The name is checked first, so when both fields are empty only the name tip
                // appears. Whitespace-only input passes, because TextUtils.isEmpty checks only the
                // length.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(commentText)) {
                    if (TextUtils.isEmpty(userName)) {
                        Toast.makeText(this, R.string.comment_tip_name, 0).show();
                        break;
                    } else if (TextUtils.isEmpty(commentText)) {
                        Toast.makeText(this, R.string.comment_tip_content, 0).show();
                        break;
                    }
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("extra_comment_name", userName);
                intent.putExtra("extra_comment_text", commentText);
                // -1 is Activity.RESULT_OK; leaving through back keeps the default
                // RESULT_CANCELED.
                setResult(-1, intent);
                finish();
                break;
        }
    }
}
