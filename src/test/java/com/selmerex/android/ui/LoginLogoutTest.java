/*
 * Tests login and logout from HomeActivity's drawer. setUp keeps the ActivityController, so a test
 * can recreate the activity. openLogin and login are static so that other tests can reuse them:
 * openLogin clicks the drawer's login item and waits until the LoginFragment found by tag has a
 * view. The first test logs in, checks the drawer's user block, label and avatar, then logs out
 * with the same item. The second walks through the empty-field errors and a wrong password, then
 * recreates the activity while a login request is held.
 */
package com.selmerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;
import com.selmerex.android.ui.fragment.LoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

/** Log in and out: the drawer's login item, LoginFragment against the stand-in, logout. */
@RunWith(StandInRunner.class)
public class LoginLogoutTest {

	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		controller = Device.launch();
		home = controller.get();
	}

	/** Clicks the drawer's login item and returns the LoginFragment's view once it shows. */
	static View openLogin(HomeActivity home) throws Exception {
		home.findViewById(R.id.login_item).performClick();
		// Both checks are needed: the fragment can be found by tag before its view has been
		// created.
		Device.waitFor(() -> login(home) != null && login(home).getView() != null);
		return login(home).getView();
	}

	/**
	 * Returns null when no LoginFragment is added, which the first test uses to see the dialog
	 * close after a good login.
	 */
	static LoginFragment login(HomeActivity home) {
		return (LoginFragment) home.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
	}

	@Test
	public void loginShowsTheUserInTheDrawerAndTheItemThenLogsOut() throws Exception {
		View form = openLogin(home);
		((EditText) form.findViewById(R.id.login_username)).setText("marko");
		((EditText) form.findViewById(R.id.login_password)).setText("secret7");
		form.findViewById(R.id.login_button).performClick();
		// The dialog's removal is the sign that the login succeeded.
		Device.waitFor(() -> login(home) == null);

		assertEquals(View.VISIBLE, home.findViewById(R.id.user_info_container).getVisibility());
		assertEquals("Marko Petrovic", ((TextView) home.findViewById(R.id.user_info_name)).getText().toString());
		assertEquals(home.getString(R.string.drawer_logout), ((TextView) home.findViewById(R.id.login_item)).getText().toString());
		ImageView avatar = (ImageView) home.findViewById(R.id.user_info_img);
		// The stand-in draws the seed accounts' avatar 96 px square.
		Device.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 96);

		// The same item now logs out. The checks follow without a wait, so the logout's effects on
		// the drawer happen within the click.
		home.findViewById(R.id.login_item).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.user_info_container).getVisibility());
		assertEquals(home.getString(R.string.drawer_login), ((TextView) home.findViewById(R.id.login_item)).getText().toString());
		assertEquals(home.getString(R.string.login_user_logged_out), ShadowToast.getTextOfLatestToast());
		// LoginManager holds no user after the logout.
		assertNull(com.selmerex.android.controller.LoginManager.instance(home).getUser());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordKeepTheDialogWithTheirErrors() throws Exception {
		View form = openLogin(home);
		EditText username = (EditText) form.findViewById(R.id.login_username);
		EditText password = (EditText) form.findViewById(R.id.login_password);
		// With both fields empty, the error lands on the username.
		form.findViewById(R.id.login_button).performClick();
		assertEquals(home.getString(R.string.login_error_empty), String.valueOf(username.getError()));

		username.setText("marko");
		// The username's error is gone once it has text, and the next empty check moves on to the
		// password.
		assertNull(username.getError());
		form.findViewById(R.id.login_button).performClick();
		assertEquals(home.getString(R.string.login_error_empty), String.valueOf(password.getError()));

		password.setText("wrong");
		form.findViewById(R.id.login_button).performClick();
		TextView error = (TextView) form.findViewById(R.id.text_view_login_error);
		Device.waitFor(() -> error.getVisibility() == View.VISIBLE);
		// The shown error is the error string, a colon, and the message the server returned for
		// the wrong password.
		assertEquals(home.getString(R.string.error) + ": Wrong username or password.", error.getText().toString());
		// The same view instance shows that the dialog stayed open and was not rebuilt.
		assertEquals(login(home).getView(), form);
		assertEquals(View.GONE, home.findViewById(R.id.user_info_container).getVisibility());

		// A rotation while the login waits closes its wait dialog, and its late answer is dropped.
		CountDownLatch hold = Device.hold();
		form.findViewById(R.id.login_button).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		// Recreates the activity while the latch holds the login request.
		controller.recreate();
		// Read before the release, so the dialog's state is taken while the login is still
		// pending.
		boolean showing = wait.isShowing();
		Device.release(hold);
		assertFalse(showing);
	}
}
