/*
 * Holds a comment form for one article, whose ID comes from the arguments set by newInstance. The
 * send button is visible only while the text field is not empty. A touch on the field first asks
 * the hosting activity, through ICommentFormFragmentHolder, whether the login step should take
 * over. Sending hides the keyboard, puts up a progress dialog and runs CommentSubmitTask with the
 * article ID and the text. The task answers through commentSubmitted, which closes the dialog,
 * clears the field on success and shows a toast either way.
 */
package com.selmerex.android.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selmerex.android.R;
import com.selmerex.android.async.CommentSubmitTask;

import java.lang.ref.WeakReference;

public class CommentFormFragment extends Fragment implements CommentSubmitTask.ICommentSubmitTaskHolder {

    public static String TAG = "CommentFormFragment";

    private String articleId;
    private ICommentFormFragmentHolder mHolder;
    /**
     * Set only while a submission runs; commentSubmitted and onDestroy dismiss it.
     */
    private ProgressDialog dialog;
    private EditText commentView;
    private Button submitButton;

    private final TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, so the button follows the text length, including when the
            // field is cleared after a successful send.
            if (commentView.length() != 0) {
                submitButton.setVisibility(View.VISIBLE);
            } else {
                submitButton.setVisibility(View.GONE);
            }
        }
    };

    private final View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        public void onClick(View source) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentView.getWindowToken(), 0);

            // The dialog, the task's context and the strings all need the activity, so nothing is
            // sent once it is gone.
            if (getActivity() != null) {
                String comment = commentView.getText().toString();

                // Not cancelable, so it stays up until commentSubmitted or onDestroy dismisses it.
                dialog = ProgressDialog.show(getActivity(), "", getString(R.string
                        .please_wait), true, false);

                // Only a weak reference to this fragment goes to the task, so the running
                // submission does not keep the fragment alive.
                CommentSubmitTask commentSubmitTask = new CommentSubmitTask(new
                        WeakReference<>(CommentFormFragment.this),
                        getActivity().getApplicationContext());
                commentSubmitTask.execute(articleId, comment);
            }
        }
    };

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @return A new instance of fragment CommentFormFragment.
     */
    public static CommentFormFragment newInstance(String articleId) {
        CommentFormFragment cff = new CommentFormFragment();

        Bundle args = new Bundle();
        args.putString("ExtraArticleId", articleId);
        cff.setArguments(args);

        return cff;
    }

    /**
     * Comments view holder.
     */
    public interface ICommentFormFragmentHolder {
        /**
         * Asked on each touch-down on the comment field, and returning true consumes that touch.
         */
        boolean shouldShowLoginFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the interface fails here, at attach time, with a message
        // naming the missing interface.
        if (!(activity instanceof ICommentFormFragmentHolder)) {
            throw new IllegalStateException(activity.getClass().getName() + " must implement " +
                    "ICommentFormFragmentHolder.");
        }

        mHolder = (ICommentFormFragmentHolder) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Expects the arguments from newInstance; without them getArguments returns null and this
        // line throws.
        articleId = args.getString("ExtraArticleId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_comment_form_new, container, false);

        commentView = view.findViewById(R.id.comments_form_comment_edit);
        commentView.addTextChangedListener(textWatcher);

        commentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // On touch-down the holder's answer is returned, so true consumes the touch and
                // the field does not receive it. Every other action passes through to the field.
                return motionEvent.getAction() == MotionEvent.ACTION_DOWN ?
                        mHolder.shouldShowLoginFragment() :
                        false;
            }
        });

        submitButton = view.findViewById(R.id.comments_form_send_button);
        submitButton.setOnClickListener(submitListener);
        // Hidden at start, and the text watcher shows it once text is typed.
        submitButton.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A submission still running has its dialog on this activity's window, which goes now.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void commentSubmitted(boolean commentSubmited) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared so that onDestroy finds no dialog from a finished submission.
        dialog = null;

        // The text stays after a failure so it can be sent again.
        if (commentSubmited) {
            commentView.setText("");
        }

        // The activity can be gone when the task finishes, and then the toast is skipped; the
        // toast itself uses the application context.
        if (getActivity() != null) {
            Toast.makeText(getActivity().getApplicationContext(), commentSubmited ? R.string
                            .comment_send_success : R.string.comment_send_error,
                    Toast.LENGTH_LONG).show();
        }
    }
}
