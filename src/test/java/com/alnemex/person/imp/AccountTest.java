/*
 * Drives the account screens under Robolectric, starting each test signed out, and checks the
 * latest toast, whether screens finish, their result codes and the current Bmob user. The success
 * tests chain screens: a click starts the next screen and open() builds it from that started
 * intent, so each such click must come before its open call. The SMS tests bind a phone to a fresh
 * user, sign out, and type the code read back with BmobSMS.lastCode. The check tests feed empty,
 * mismatched, unknown or wrong input and assert the exact toast, and that the screen stays open
 * and nobody is signed in.
 */
package com.alnemex.person.imp;

import static com.alnemex.person.imp.Screens.*;
import static com.mirinex.learnword.Steps.app;
import static com.mirinex.learnword.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;

import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;
import com.mirinex.learnword.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1-4: log in, register, reset the password by SMS, one-key login; then their checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs before every test, so getCurrentUser starts null; the assertNull checks in
	 * registerReturnsNameToLogin and loginChecks rely on no session being left over from an
	 * earlier test.
	 */
	@Before
	public void signOut() {
		BmobUser.logOut(app());
	}

	/**
	 * Builds the login screen directly, created and resumed, for tests that do not reach it
	 * through another screen.
	 */
	private static LoginActivity login() {
		return Robolectric.setupActivity(LoginActivity.class);
	}

	/**
	 * Overwrites both fields on every call, so one screen can be reused for several attempts.
	 * Screens.click idles after the click, which lets the caller read the resulting toast at once.
	 */
	private static void loginWith(Activity a, String name, String password) {
		type(a, R.id.userNameText, name);
		type(a, R.id.userpasswdText, password);
		click(a, R.id.person_login);
	}

	@Test
	public void logInFromMainScreen() {
		// signUp creates the user and signs out again, so the login below has to go through the
		// screen.
		String name = signUp("pass123");
		MainActivity main = main();
		click(main, R.id.title_left_text);
		LoginActivity login = open(LoginActivity.class);
		loginWith(login, " " + name + " ", "pass123");
		assertTrue(toast().startsWith("登录成功，欢迎进入"));
		assertTrue(login.isFinishing());
		// 0 is the value of Activity.RESULT_CANCELED.
		assertEquals(0, shadowOf(login).getResultCode());
		assertEquals(name, BmobUser.getCurrentUser(app(), myuser.class).getUsername());
	}

	@Test
	public void registerReturnsNameToLogin() {
		LoginActivity login = login();
		click(login, R.id.person_register);
		Intent intent = shadowOf(login).peekNextStartedActivityForResult().intent;
		assertEquals(1, shadowOf(login).getNextStartedActivityForResult().requestCode);
		RegisterActivity register = open(RegisterActivity.class);
		// unique adds a counter and System.nanoTime, so repeated runs never hit the name-taken
		// branch.
		String name = unique("reg");
		type(register, R.id.userNameregister, name);
		type(register, R.id.confirm_passwdText1, "pw1");
		type(register, R.id.confirm_passwdText2, "pw1");
		click(register, R.id.register_sure);
		assertTrue(toast().startsWith("注册成功，欢迎进入"));
		assertTrue(register.isFinishing());
		assertEquals(1, shadowOf(register).getResultCode());
		// Feeding the register screen's result code 1 and its intent back into the login screen
		// makes it fill in the new name (checked on the next line).
		shadowOf(login).receiveResult(intent, 1, shadowOf(register).getResultIntent());
		assertEquals(name, text(login, R.id.userNameText));
		// Registering does not leave the new user signed in.
		assertNull(BmobUser.getCurrentUser(app(), myuser.class));
		myuser user = logIn(name, "pw1");
		// A new user gets integral 0 and fixed default signature and address strings.
		assertEquals(Integer.valueOf(0), user.getIntegral());
		assertEquals("让英语交流社区化成为一种时尚~", user.getUserstring());
		assertEquals("保密", user.getUseradr());
	}

	@Test
	public void resetPasswordBySmsThenLogIn() {
		String phone = phone();
		myuser user = signIn();
		// The phone must be bound before the find-password steps, and the log-out on the next line
		// makes the reset run signed out.
		bindPhone(user, phone);
		BmobUser.logOut(app());
		LoginActivity login = login();
		click(login, R.id.find_password);
		// The login screen finishes as soon as it starts the first find-password step.
		assertTrue(login.isFinishing());
		FindFirstStep first = open(FindFirstStep.class);
		type(first, R.id.find_username, user.getUsername());
		click(first, R.id.btn_findnextstep);
		assertTrue(first.isFinishing());
		FindSecondStep second = open(FindSecondStep.class);
		type(second, R.id.find_phone, phone);
		click(second, R.id.btn_getcode);
		assertEquals("验证码发送成功，请注意查收", toast());
		// Types the last code sent to this phone, so the second step accepts it and starts
		// FindThirdStep.
		type(second, R.id.find_phonecode, BmobSMS.lastCode(phone));
		click(second, R.id.btn_findnextnextstep);
		FindThirdStep third = open(FindThirdStep.class);
		type(third, R.id.find_passwordone, "newpass");
		type(third, R.id.find_passwordtwo, "newpass");
		click(third, R.id.btn_findthefinalstep);
		assertEquals("密码已重置，您可以使用新密码登录", toast());
		assertTrue(third.isFinishing());
		LoginActivity again = open(LoginActivity.class);
		loginWith(again, user.getUsername(), "newpass");
		// An equal objectId shows that the new password signs into the same account.
		assertEquals(user.getObjectId(), BmobUser.getCurrentUser(app(), myuser.class).getObjectId());
	}

	@Test
	public void oneKeyLoginWithSmsCode() {
		String phone = phone();
		myuser user = signIn();
		bindPhone(user, phone);
		BmobUser.logOut(app());
		LoginActivity login = login();
		click(login, R.id.loginonkey);
		OnekeyLogin onekey = open(OnekeyLogin.class);
		type(onekey, R.id.et_phone, phone);
		click(onekey, R.id.btn_getcode);
		assertEquals("验证码发送成功，请注意查收", toast());
		type(onekey, R.id.et_verify_code, BmobSMS.lastCode(phone));
		click(onekey, R.id.btn_login);
		// The screen closes on success, and the equal objectId shows that the SMS login reached
		// the account bound to that phone.
		assertTrue(onekey.isFinishing());
		assertEquals(user.getObjectId(), BmobUser.getCurrentUser(app(), myuser.class).getObjectId());
	}

	@Test
	public void loginChecks() {
		String name = signUp("right1");
		LoginActivity login = login();
		// The checks run in validation order: empty name, a blank password (" " counts as
		// missing), an unknown name, then a wrong password.
		loginWith(login, "", "x");
		assertEquals("您还没有输入用户名呢", toast());
		loginWith(login, name, " ");
		assertEquals("您还没有输入密码呢", toast());
		loginWith(login, unique("nobody"), "x");
		assertEquals("不存在改用户名用户，请重新输入", toast());
		// An unknown name also clears the password field.
		assertEquals("", text(login, R.id.userpasswdText));
		loginWith(login, name, "wrong1");
		assertEquals("用户名或密码错误，请重新输入", toast());
		// A wrong password keeps the screen open and signs nobody in.
		assertFalse(login.isFinishing());
		assertNull(BmobUser.getCurrentUser(app(), myuser.class));
		click(login, R.id.loginback);
		// The back view returns result code 1 to the caller and closes the screen.
		assertEquals(1, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerChecks() {
		String taken = signUp("pw");
		RegisterActivity r = Robolectric.setupActivity(RegisterActivity.class);
		// Each click fills one more field, so every validation fires in turn: name, password,
		// confirmation, then the mismatch.
		click(r, R.id.register_sure);
		assertEquals("用户名输入为空", toast());
		type(r, R.id.userNameregister, "someone");
		click(r, R.id.register_sure);
		assertEquals("密码输入为空", toast());
		type(r, R.id.confirm_passwdText1, "a1");
		click(r, R.id.register_sure);
		assertEquals("请再次确认密码", toast());
		type(r, R.id.confirm_passwdText2, "a2");
		click(r, R.id.register_sure);
		assertEquals("两次密码输入不相同，请重新输入", toast());
		// The concatenation is empty only when both password fields were cleared after the
		// mismatch, while the name is kept.
		assertEquals("", text(r, R.id.confirm_passwdText1) + text(r, R.id.confirm_passwdText2));
		assertEquals("someone", text(r, R.id.userNameregister));
		type(r, R.id.userNameregister, taken);
		type(r, R.id.confirm_passwdText1, "a1");
		type(r, R.id.confirm_passwdText2, "a1");
		click(r, R.id.register_sure);
		// A taken name fails on the server side, and the screen stays open.
		assertTrue(toast().startsWith("用户名已存在，请重新注册"));
		assertFalse(r.isFinishing());
		click(r, R.id.registerback);
		assertTrue(r.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(r).getResultCode());
	}

	@Test
	public void findPasswordChecks() {
		String noPhone = signUp("pw");
		FindFirstStep first = Robolectric.setupActivity(FindFirstStep.class);
		click(first, R.id.btn_findnextstep);
		assertEquals("您还没有填写任何信息哦", toast());
		type(first, R.id.find_username, unique("nobody"));
		click(first, R.id.btn_findnextstep);
		assertEquals("不存在该用户，请检查用户名输入是否错误", toast());
		type(first, R.id.find_username, noPhone);
		click(first, R.id.btn_findnextstep);
		assertTrue(toast().startsWith("该用户没有绑定手机，无法修改密码"));
		// The back view has only an android:onClick handler, so clickBack finds it as the listened
		// view other than the next button.
		clickBack(first, R.id.btn_findnextstep);
		assertTrue(first.isFinishing());

		// The screen is built directly with the bound number as the phonenum extra; typing a
		// number that differs in its last digit triggers the mismatch toast.
		Intent i = new Intent(app(), FindSecondStep.class).putExtra("phonenum", "13900000000");
		FindSecondStep second = Robolectric.buildActivity(FindSecondStep.class, i).setup().get();
		click(second, R.id.btn_getcode);
		assertEquals("您还没有填写手机号", toast());
		type(second, R.id.find_phone, "13900000001");
		click(second, R.id.btn_getcode);
		assertEquals("您所输入手机号码同绑定手机号码不同，请修改后再重试", toast());
		click(second, R.id.btn_findnextnextstep);
		assertEquals("您还没有填写验证码，如未收到，请点击重新发送", toast());
		clickBack(second, R.id.btn_getcode, R.id.btn_findnextnextstep);
		assertTrue(second.isFinishing());

		// No code was sent for this fixed phonecode extra, so even matching passwords end in the
		// failure toast and the screen stays open.
		i = new Intent(app(), FindThirdStep.class).putExtra("phonecode", "000000");
		FindThirdStep third = Robolectric.buildActivity(FindThirdStep.class, i).setup().get();
		click(third, R.id.btn_findthefinalstep);
		assertEquals("密码不能为空", toast());
		type(third, R.id.find_passwordone, "p1");
		click(third, R.id.btn_findthefinalstep);
		assertEquals("请确认所填密码", toast());
		type(third, R.id.find_passwordtwo, "p2");
		click(third, R.id.btn_findthefinalstep);
		assertEquals("两次所填密码不相同，请重新输入", toast());
		type(third, R.id.find_passwordtwo, "p1");
		click(third, R.id.btn_findthefinalstep);
		assertTrue(toast().startsWith("密码重置失败，请稍后重试"));
		assertFalse(third.isFinishing());
		clickBack(third, R.id.btn_findthefinalstep);
		assertTrue(third.isFinishing());
	}

	@Test
	public void oneKeyLoginChecks() {
		OnekeyLogin onekey = Robolectric.setupActivity(OnekeyLogin.class);
		// Both buttons check the phone first, so the same toast appears before any code is asked
		// for.
		click(onekey, R.id.btn_getcode);
		assertEquals("您还没有填写手机号", toast());
		click(onekey, R.id.btn_login);
		assertEquals("您还没有填写手机号", toast());
		String phone = phone();
		type(onekey, R.id.et_phone, phone);
		click(onekey, R.id.btn_login);
		assertEquals("您还没有填写验证码", toast());
		click(onekey, R.id.btn_getcode);
		// The real code prefixed with x can never match, so the login fails and the screen stays
		// open.
		type(onekey, R.id.et_verify_code, "x" + BmobSMS.lastCode(phone));
		click(onekey, R.id.btn_login);
		assertTrue(toast().startsWith("登录失败"));
		assertFalse(onekey.isFinishing());
	}
}
