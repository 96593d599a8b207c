package com.zentarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bridebex.caller.id.communication.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServerRule;

/**
 * The account tasks through TunnelClient, CIACommunicationService and the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerExchangeTest {
	@Rule
	public ServerRule server = new ServerRule();

	private final Context context = RuntimeEnvironment.getApplication();

	/** Records what a task answered. */
	private static class Answer implements ActionListener {
		ApiResponse response;
		ResultCode failure;
		boolean dismissed;

		@Override
		public void onResultSelected(ApiResponse response) {
			this.response = response;
		}

		@Override
		public void onOfferSelected(ResultCode resultCode) {
			failure = resultCode;
		}

		@Override
		public void onDismiss() {
			dismissed = true;
		}
	}

	private Answer await(Answer answer) throws Exception {
		server.await(() -> answer.dismissed);
		return answer;
	}

	@Test
	public void signUpLogInAndReadTheProfileBack() throws Exception {
		Answer check = await(report("ann@example.org"));
		assertEquals(5555, ((UserLoginCheckResponse) check.response).getReturnCode());

		Answer created = new Answer();
		new UserTask(context, created, new UserCreateRequest("ann@example.org", "secret1", "normal"));
		String usid = ((UserCreateResponse) await(created).response).getUserId();

		User user = new User();
		user.setUserId(usid);
		user.setFirstName("Ann");
		user.setLastName("Lee");
		user.setPhone("+4512345678");
		Answer updated = new Answer();
		new AccountTask(context, updated, new UserUpdateRequest(user));
		assertNull(await(updated).failure);

		assertEquals(0, ((UserLoginCheckResponse) await(report("ann@example.org")).response).getReturnCode());

		Answer login = new Answer();
		new LoginTask(context, login, new UserLoginRequest("ann@example.org", "secret1", false, "normal"));
		UserLoginResponse loggedIn = (UserLoginResponse) await(login).response;
		assertEquals(usid, loggedIn.getUserId());
		assertEquals("true", loggedIn.getProfileCompleted());

		Answer got = new Answer();
		new SettingsTask(context, got, new UserGetRequest(usid));
		User back = ((UserGetResponse) await(got).response).getUser();
		assertEquals(usid, back.getUserId());
		assertEquals("Ann", back.getFirstName());
		assertEquals("+4512345678", back.getPhone());
		assertEquals("normal", back.getType());
	}

	@Test
	public void aWrongPasswordFailsWithItsResultCode() throws Exception {
		await(create("bob@example.org", "secret1"));

		Answer login = new Answer();
		new LoginTask(context, login, new UserLoginRequest("bob@example.org", "wrong-one", false, "normal"));
		await(login);
		assertNull(login.response);
		assertEquals(ResultCode.ResultTypeInvalidPassword, login.failure);
	}

	@Test
	public void aReplyThatCannotBeOpenedIsACommunicationError() throws Exception {
		server.server.setCipher("AES/CBC/PKCS5Padding", "another-key-0123");
		Answer created = create("cy@example.org", "secret1");
		await(created);
		assertNull(created.response);
		assertEquals(ResultCode.ResultTypeCommunicationError, created.failure);
		assertTrue(created.dismissed);
	}

	private Answer report(String alias) {
		Answer answer = new Answer();
		new ReportTask(context, answer, new UserLoginCheckRequest(alias, "normal"));
		return answer;
	}

	private Answer create(String alias, String password) {
		Answer answer = new Answer();
		new UserTask(context, answer, new UserCreateRequest(alias, password, "normal"));
		return answer;
	}
}
