/*
 * Shows a dialog form that collects name, surname, birth date, email twice, username and password
 * twice, then registers the user through LoginManager. Text watchers only clear error markers as
 * the user types; the register button sets them, checking fields in a fixed order. When every
 * check passes, a terms dialog opens, and its button starts a background task that sends the form
 * values. The nested date picker and terms dialogs have no direct reference to the form: they look
 * it up in the activity's fragment manager by its simple class name, so the form must be shown
 * under that tag. The date picker writes the chosen date back into the form's fields.
 */
package com.selmerex.android.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.selmerex.android.R;
import com.selmerex.android.controller.LoginManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RegisterFragment extends DialogFragment {

    /**
     * Equals the simple class name, which is the tag both nested dialogs search for, so this
     * dialog must be shown with TAG or their lookups return null.
     */
    public static String TAG = RegisterFragment.class.getSimpleName();

    private EditText nameEditText;
    private EditText surnameEditText;
    private EditText dateView;
    private EditText emailEditText;
    private EditText emailRepeatEditText;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText passwordRepeatEditText;

    /**
     * Null until a date is picked; DatePickerFragment.onDateSet replaces it with its own Calendar,
     * and it is handed back to newInstance so the picker reopens on the last chosen date.
     */
    private Calendar dayOfBirth;
    /**
     * Set only when the terms dialog starts registration; kept here so onDestroy can reach the
     * task's wait dialog.
     */
    private RegisterAsyncTask mRegisterAsyncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_register, null);

        View close = view.findViewById(R.id.login_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        nameEditText = view.findViewById(R.id.login_name);
        // These watchers never set errors; they only clear the ones the register button's
        // validation left behind.
        nameEditText.addTextChangedListener(new EmptyTextWatcher(nameEditText));

        surnameEditText = view.findViewById(R.id.login_surname);
        surnameEditText.addTextChangedListener(new EmptyTextWatcher(surnameEditText));

        dateView = view.findViewById(R.id.login_date);
        dateView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Acting only on ACTION_UP opens one picker per tap; down and move events return
                // false and fall through to default handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    // Reuses a picker already registered under its tag, otherwise builds one from
                    // dayOfBirth, which is null on first use and becomes today's date inside the
                    // picker.
                    DatePickerFragment datePickerFragment = (DatePickerFragment) getActivity().getSupportFragmentManager().findFragmentByTag(DatePickerFragment.class.getSimpleName());

                    if (datePickerFragment == null)
                        datePickerFragment = DatePickerFragment.newInstance(dayOfBirth);

                    datePickerFragment.show(getActivity().getSupportFragmentManager(), DatePickerFragment.class.getSimpleName());

                } else {
                    return false;
                }

                return true;
            }
        });

        emailEditText = view.findViewById(R.id.login_email);
        emailEditText.addTextChangedListener(new EmptyTextWatcher(emailEditText));

        emailRepeatEditText = view.findViewById(R.id.login_email_repeat);
        // Attached only to the repeat field, so the match is rechecked when the repeat text
        // changes, not when the first field is edited.
        emailRepeatEditText.addTextChangedListener(new CompareTextWatcher(emailEditText, emailRepeatEditText));

        usernameEditText = view.findViewById(R.id.login_username);
        usernameEditText.addTextChangedListener(new EmptyTextWatcher(usernameEditText));

        passwordEditText = view.findViewById(R.id.login_password);
        passwordEditText.addTextChangedListener(new EmptyTextWatcher(passwordEditText));

        passwordRepeatEditText = view.findViewById(R.id.login_password_repeat);
        passwordRepeatEditText.addTextChangedListener(new CompareTextWatcher(passwordEditText, passwordRepeatEditText));

        Button registerButton = view.findViewById(R.id.register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && chain short-circuits, so only the first failing field gets an error and
                // focus; with name filled and surname empty, email is never checked. The birth
                // date is not validated.
                if (!isEmpty(nameEditText) && !isEmpty(surnameEditText) && isValidEmail(emailEditText) && !isEmpty(usernameEditText) && !isEmpty(passwordEditText)) {
                    if (!emailEditText.getText().toString().equals(emailRepeatEditText.getText().toString())) {
                        requestFocusAndShowKeyboardAndSetError(emailRepeatEditText, getString(R.string.login_error_mail_repeated));
                    } else if (!passwordEditText.getText().toString().equals(passwordRepeatEditText.getText().toString())) {
                        requestFocusAndShowKeyboardAndSetError(passwordRepeatEditText, getString(R.string.login_error_password));
                    } else {
                        // A passing form only opens the terms dialog; registration itself starts
                        // from that dialog's button.
                        TermsAndConditionsFragment termsAndConditionsFragment = (TermsAndConditionsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TermsAndConditionsFragment.class.getSimpleName());
                        if (termsAndConditionsFragment == null)
                            termsAndConditionsFragment = new TermsAndConditionsFragment();

                        termsAndConditionsFragment.show(getActivity().getSupportFragmentManager(), TermsAndConditionsFragment.class.getSimpleName());
                    }
                }
            }
        });

        passwordEditText.setTypeface(Typeface.DEFAULT);
        passwordRepeatEditText.setTypeface(Typeface.DEFAULT);

        // Window features must be requested before the dialog's content is set, which
        // DialogFragment does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A registration still running has its wait dialog on this activity's window, which goes
        // now; its later dismiss then does nothing.
        if (mRegisterAsyncTask != null && mRegisterAsyncTask.mProgressDialog != null) {
            mRegisterAsyncTask.mProgressDialog.dismiss();
        }
    }

    /**
     * Returns true and marks the field when it has no characters; whitespace-only text counts as
     * filled.
     */
    private boolean isEmpty(EditText editText) {
        if (editText.getText().length() == 0) {
            requestFocusAndShowKeyboardAndSetError(editText, getString(R.string.login_error_empty));
            return true;
        }

        return false;
    }

    /**
     * Opposite sense to isEmpty: returns false, and sets the error, for empty text or text not
     * matching Patterns.EMAIL_ADDRESS.
     */
    private boolean isValidEmail(EditText editText) {
        CharSequence target = editText.getText();
        if (TextUtils.isEmpty(target) || !Patterns.EMAIL_ADDRESS.matcher(target).matches()) {
            requestFocusAndShowKeyboardAndSetError(editText, getString(R.string.login_error_mail));
            return false;
        }

        return true;
    }

    private class EmptyTextWatcher implements TextWatcher {
        private final EditText mEditText;

        public EmptyTextWatcher(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Emptying the field again does not restore the error; it reappears only on the next
            // register click.
            if (editable.length() > 0)
                mEditText.setError(null);
        }
    }

    private class CompareTextWatcher implements TextWatcher {

        private final EditText mEditText1;
        private final EditText mEditText2;

        public CompareTextWatcher(EditText editText1, EditText editText2) {
            mEditText1 = editText1;
            mEditText2 = editText2;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Both errors clear only when the first field is non-empty and the texts are equal;
            // with "abc" and "ab" nothing changes, and typing a final "c" clears both.
            if (mEditText1.getText().length() > 0 && mEditText1.getText().toString().equals(mEditText2.getText().toString())) {
                mEditText1.setError(null);
                mEditText2.setError(null);
            }
        }
    }

    private void requestFocusAndShowKeyboardAndSetError(EditText editText, String message) {
        editText.setError(message);
        editText.requestFocus();

        // A detached fragment has no activity, so the error and focus are still set but the
        // keyboard request is skipped.
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Static and public so the fragment manager can recreate it; its starting date travels in the
     * arguments bundle instead of a constructor.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        private Calendar dayOfBirth;

        public static DatePickerFragment newInstance(Calendar calendar) {
            DatePickerFragment datePickerFragment = new DatePickerFragment();
            Bundle args = new Bundle();
            // Calendar is Serializable; the value may be null when no date has been picked yet.
            args.putSerializable("day_of_birth", calendar);
            datePickerFragment.setArguments(args);
            return datePickerFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            if (getArguments().getSerializable("day_of_birth") != null)
                dayOfBirth = (Calendar) getArguments().getSerializable("day_of_birth");

            // Falls back to the current date when no calendar was passed.
            if (dayOfBirth == null)
                dayOfBirth = Calendar.getInstance();

            int yearValue = dayOfBirth.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed
            // unchanged; January is 0.
            int monthValue = dayOfBirth.get(Calendar.MONTH);
            int dayValue = dayOfBirth.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, yearValue, monthValue, dayValue);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            RegisterFragment registerFragment = (RegisterFragment) getActivity().getSupportFragmentManager().findFragmentByTag(RegisterFragment.class.getSimpleName());

            // The Calendar is changed in place and then assigned to the form, so afterwards both
            // fragments hold the same object.
            dayOfBirth.set(Calendar.YEAR, year);
            dayOfBirth.set(Calendar.MONTH, month);
            dayOfBirth.set(Calendar.DAY_OF_MONTH, day);

            if (registerFragment != null && registerFragment.dateView != null) {
                registerFragment.dayOfBirth = dayOfBirth;
                // Year 1990, month 2, day 5 formats as "05/03/1990", since month 2 is March; this
                // text, not the Calendar, is what registration sends.
                SimpleDateFormat mSdf = new SimpleDateFormat("dd/MM/yyyy");
                String dayFormat = mSdf.format(dayOfBirth.getTime());
                registerFragment.dateView.setText(dayFormat);
            }
        }
    }

    /**
     * Confirmation step between a valid form and the network request; it reads the form's fields
     * when its button is pressed.
     */
    public static class TermsAndConditionsFragment extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.login_register_terms, null);

            View registerButton = view.findViewById(R.id.register_button);
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Looks the form up by TAG; if it is not found, no request is made and the
                    // dialog still closes.
                    RegisterFragment registerFragment = (RegisterFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG);

                    if (registerFragment != null && getActivity() != null) {

                        // The values are passed in the order name, surname, date text, email,
                        // username, password, which doInBackground forwards positionally to
                        // requestRegister.
                        registerFragment.mRegisterAsyncTask = new RegisterAsyncTask(getActivity());
                        registerFragment.mRegisterAsyncTask.execute(
                                registerFragment.nameEditText.getText().toString(),
                                registerFragment.surnameEditText.getText().toString(),
                                registerFragment.dateView.getText().toString(),
                                registerFragment.emailEditText.getText().toString(),
                                registerFragment.usernameEditText.getText().toString(),
                                registerFragment.passwordEditText.getText().toString()
                        );
                    }

                    // Runs whether or not registration was started.
                    dismiss();
                }
            });

            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            return view;
        }
    }

    /**
     * Holds the activity only through a WeakReference, so a running request does not keep it from
     * being collected.
     */
    private static class RegisterAsyncTask extends AsyncTask<String, Void, String> {

        private WeakReference<Activity> mActivity;
        private ProgressDialog mProgressDialog;

        RegisterAsyncTask(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            Activity activity = mActivity.get();
            if (activity != null) {
                mProgressDialog = new ProgressDialog(activity);
                // Not cancelable, so the wait dialog stays until onPostExecute or the form's
                // onDestroy dismisses it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(activity.getString(com.selmerex.android.R.string.please_wait));
                mProgressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Activity activity = mActivity.get();
            // A collected activity yields null, which onPostExecute treats like an empty result
            // and shows no toast.
            if (activity == null)
                return null;

            // The returned string is shown as a toast unless it is null or empty.
            return LoginManager.instance(activity.getApplicationContext()).requestRegister(params[0], params[1], params[2], params[3], params[4], params[5]);
        }

        @Override
        protected void onPostExecute(String error) {
            mProgressDialog.dismiss();
            if (!TextUtils.isEmpty(error)) {
                Activity activity = mActivity.get();
                if (activity != null)
                    Toast.makeText(activity.getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
