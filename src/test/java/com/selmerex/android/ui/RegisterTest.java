/*
 * Drives the registration dialog reached from the login form of a freshly launched home screen,
 * then checks what StandInServer received and what the app shows. setUp prepares the server,
 * launches HomeActivity, taps the register button on the form from LoginLogoutTest.openLogin and
 * waits for the RegisterFragment dialog; both tests then work on that fragment's view, held in
 * form. The helpers shown and field are lookups over the fragment manager and that view, and fill
 * sets every text field except the date, which each test sets by the picker or by typing.
 */
package com.selmerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.selmerex.android.DataTests;
import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;
import com.selmerex.android.controller.LoginManager;
import com.selmerex.android.ui.fragment.RegisterFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import stubs.StandInServer;

/** Register: RegisterFragment's checks, date picker, terms dialog, the https register address. */
@RunWith(StandInRunner.class)
public class RegisterTest {

	/**
	 * Assigned afresh in setUp before each test.
	 */
	private StandInServer server;
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;
	private View form;

	@Before
	public void setUp() throws Exception {
		server = Device.prepare();
		controller = Device.launch();
		home = controller.get();
		LoginLogoutTest.openLogin(home).findViewById(R.id.register_button).performClick();
		// The fragment appears only after the click is processed, so this wait must come before
		// getView; shown returns null until both the fragment and its dialog exist.
		Device.waitFor(() -> shown(RegisterFragment.TAG) != null);
		form = shown(RegisterFragment.TAG).getView();
	}

	/**
	 * A fragment that has been added but whose dialog is still null counts as not shown, so the
	 * waits that poll this helper hold until the dialog really exists.
	 */
	private DialogFragment shown(String tag) {
		DialogFragment f = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
		return f != null && f.getDialog() != null ? f : null;
	}

	private EditText field(int id) {
		return (EditText) form.findViewById(id);
	}

	/**
	 * Name and surname are always the same two fixed values, and the date field is left untouched.
	 */
	private void fill(String email, String emailRepeat, String password, String passwordRepeat, String username) {
		field(R.id.login_name).setText("Dušan");
		field(R.id.login_surname).setText("Rakić");
		field(R.id.login_email).setText(email);
		field(R.id.login_email_repeat).setText(emailRepeat);
		field(R.id.login_username).setText(username);
		field(R.id.login_password).setText(password);
		field(R.id.login_password_repeat).setText(passwordRepeat);
	}

	@Test
	public void registerSendsTheFormAfterTheTermsAndTheNewAccountLogsIn() throws Exception {
		// The nanoTime suffix gives each run a new username, so an account left on the server by
		// an earlier run cannot make this one taken.
		String username = "nina" + System.nanoTime();
		fill("nina@mail.example", "nina@mail.example", "pass1", "pass1", username);
		long now = SystemClock.uptimeMillis();
		// It is an ACTION_UP touch event at (0,0), not a click, that opens the date picker on this
		// field; its down time and event time are both the current uptime.
		field(R.id.login_date).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		Device.waitFor(() -> shown("DatePickerFragment") != null);
		DatePickerDialog picker = (DatePickerDialog) shown("DatePickerFragment").getDialog();
		// DatePickerDialog months are zero-based, so 2 is March, and the field then reads
		// 05/03/1990 with the day first.
		picker.updateDate(1990, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFor(() -> field(R.id.login_date).getText().length() > 0);
		assertEquals("05/03/1990", field(R.id.login_date).getText().toString());

		form.findViewById(R.id.register_button).performClick();
		Device.waitFor(() -> shown("TermsAndConditionsFragment") != null);
		shown("TermsAndConditionsFragment").getView().findViewById(R.id.register_button).performClick();
		// The OK toast marks the response as handled, so the request list read next already holds
		// the register call.
		Device.waitFor(() -> "OK".equals(ShadowToast.getTextOfLatestToast()));

		// reduce keeps the later element each time, so this is the last request whose path ends in
		// /register; get fails the test if there was none.
		StandInServer.Request sent = server.received().stream()
				.filter(r -> r.path.endsWith("/register")).reduce((a, b) -> b).get();
		JSONObject body = new JSONObject(sent.body);
		assertEquals(username, body.getString("username"));
		assertEquals("05/03/1990", body.getString("dateOfBirth"));
		assertEquals("nina@mail.example", body.getString("email"));
		// The new account must then log in with the same password, and the test requires an empty
		// result from DataTests.login.
		assertEquals("", DataTests.login(home, username, "pass1"));
		// The names keep their letters on the way.
		assertEquals("Dušan Rakić", LoginManager.instance(home).getUser().getDisplayName());
	}

	/**
	 * The checks run in form order: each click must flag only the first failing field, so every
	 * step fixes one field and clicks again.
	 */
	@Test
	public void checksStopAtTheFirstBadFieldAndATakenUsernameShowsTheServersStatus() throws Exception {
		View register = form.findViewById(R.id.register_button);
		register.performClick();
		// With every field empty, only the name gets the empty error and the surname, also empty,
		// gets none, which shows the check stops at the first fault.
		assertEquals(home.getString(R.string.login_error_empty), String.valueOf(field(R.id.login_name).getError()));
		assertNull(field(R.id.login_surname).getError());

		// The address with a bare host fails the mail check, while the full address set on the
		// next step passes it.
		fill("nina@mail", "nina@mail", "pass1", "pass1", "marko");
		register.performClick();
		assertEquals(home.getString(R.string.login_error_mail), String.valueOf(field(R.id.login_email).getError()));

		field(R.id.login_email).setText("nina@mail.example");
		register.performClick();
		assertEquals(home.getString(R.string.login_error_mail_repeated), String.valueOf(field(R.id.login_email_repeat).getError()));
		field(R.id.login_email_repeat).setText("nina@mail.example");
		// Typing a matching address clears the repeat field's error at once, without another
		// click.
		assertNull(field(R.id.login_email_repeat).getError());

		field(R.id.login_password_repeat).setText("pass2");
		register.performClick();
		// The mismatch is flagged on the repeat field, and the terms dialog must not appear.
		assertEquals(home.getString(R.string.login_error_password), String.valueOf(field(R.id.login_password_repeat).getError()));
		assertNull(shown("TermsAndConditionsFragment"));

		field(R.id.login_password_repeat).setText("pass1");
		// The date is typed directly, day first, instead of going through the picker.
		field(R.id.login_date).setText("01/01/1990");
		register.performClick();
		Device.waitFor(() -> shown("TermsAndConditionsFragment") != null);
		// A rotation while the request waits closes its wait dialog; the status still shows.
		CountDownLatch hold = Device.hold();
		// The click comes between Device.hold and Device.release, so the recreate below runs while
		// the register request, as the comment above says, is still waiting.
		shown("TermsAndConditionsFragment").getView().findViewById(R.id.register_button).performClick();
		// The newest dialog after the click is the wait dialog; isShowing is read before release
		// so the assertion reflects its state across the recreate.
		Dialog wait = ShadowDialog.getLatestDialog();
		controller.recreate();
		boolean showing = wait.isShowing();
		Device.release(hold);
		assertFalse(showing);
		// This username is already taken on the server, and its status text still reaches a toast
		// after the activity that started the request has been recreated.
		Device.waitFor(() -> "Username is taken.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
