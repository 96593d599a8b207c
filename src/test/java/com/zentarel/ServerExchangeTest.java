/*
 * Drives the app's account tasks against the replacement server that ServerRule starts for each
 * test. Each task reports to a TaskAnswer listener, and its await runs the app's services and the
 * main looper until the task calls onDismiss. The first test chains a login check, sign-up,
 * profile update, a second check, login and profile read, so each step depends on the server state
 * the step before left. The other two tests check that a wrong password and an unreadable reply
 * reach the listener as result codes.
 */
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
import server.TaskAnswer;

/**
 * The account tasks through TunnelClient, CIACommunicationService and the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerExchangeTest {
	/**
	 * Before each test the rule starts the server and points the app's and SDK's server addresses
	 * at it; afterwards it stops it, so accounts never carry over between tests.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void signUpLogInAndReadTheProfileBack() throws Exception {
		// Before sign-up the check answers 5555; after the profile update (47) it must answer 0.
		TaskAnswer check = report("ann@example.org").await(server);
		assertEquals(5555, ((UserLoginCheckResponse) check.response).getReturnCode());

		String usid = TaskAnswer.createUser(context, server, "ann@example.org");

		User user = new User();
		user.setUserId(usid);
		user.setFirstName("Ann");
		user.setLastName("Lee");
		user.setPhone("+4512345678");
		TaskAnswer updated = new TaskAnswer();
		// Building the task is enough to start it; the await on the next line runs the exchange.
		new AccountTask(context, updated, new UserUpdateRequest(user));
		assertNull(updated.await(server).failure);

		assertEquals(0, ((UserLoginCheckResponse) report("ann@example.org").await(server).response).getReturnCode());

		TaskAnswer login = new TaskAnswer();
		new LoginTask(context, login, new UserLoginRequest("ann@example.org", "secret1", false, "normal"));
		UserLoginResponse loggedIn = (UserLoginResponse) login.await(server).response;
		assertEquals(usid, loggedIn.getUserId());
		// The server reports profile completion as the string "true", not as a boolean.
		assertEquals("true", loggedIn.getProfileCompleted());

		TaskAnswer got = new TaskAnswer();
		new SettingsTask(context, got, new UserGetRequest(usid));
		User back = ((UserGetResponse) got.await(server).response).getUser();
		assertEquals(usid, back.getUserId());
		assertEquals("Ann", back.getFirstName());
		assertEquals("+4512345678", back.getPhone());
		assertEquals("normal", back.getType());
	}

	@Test
	public void aWrongPasswordFailsWithItsResultCode() throws Exception {
		create("bob@example.org", "secret1").await(server);

		TaskAnswer login = new TaskAnswer();
		new LoginTask(context, login, new UserLoginRequest("bob@example.org", "wrong-one", false, "normal"));
		login.await(server);
		assertNull(login.response);
		// On failure only onOfferSelected fires, so response stays null while failure holds the
		// code.
		assertEquals(ResultCode.ResultTypeInvalidPassword, login.failure);
	}

	@Test
	public void aReplyThatCannotBeOpenedIsACommunicationError() throws Exception {
		// The server now encrypts with a key the app does not hold, so the app cannot open the
		// reply. The listener still gets a failure code and onDismiss, which await depends on.
		server.server.setCipher("AES/CBC/PKCS5Padding", "another-key-0123");
		TaskAnswer created = create("cy@example.org", "secret1");
		created.await(server);
		assertNull(created.response);
		assertEquals(ResultCode.ResultTypeCommunicationError, created.failure);
		assertTrue(created.dismissed);
	}

	/**
	 * Builds and starts the task without waiting; callers must await the returned answer.
	 */
	private TaskAnswer report(String alias) {
		TaskAnswer answer = new TaskAnswer();
		new ReportTask(context, answer, new UserLoginCheckRequest(alias, "normal"));
		return answer;
	}

	private TaskAnswer create(String alias, String password) {
		TaskAnswer answer = new TaskAnswer();
		new UserTask(context, answer, new UserCreateRequest(alias, password, "normal"));
		return answer;
	}
}
