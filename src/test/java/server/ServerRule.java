package server;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bridebex.caller.id.CIApplication;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/**
 * Test helper: the replacement server (stubs/server) in-process on a free 127.0.0.1 port for the
 * length of one test, with the app's server addresses (the "serverHost", "proxyHost" and
 * "stagingHost" settings) and the caller-ID SDK's (its server, stats and debug-config URLs)
 * pointed at it and its cipher set to the one the app reads.
 * <pre>
 * &#64;Rule public ServerRule server = new ServerRule();
 * ...
 * new LoginTask(context, listener, request);   // or anything that starts the app's services
 * server.await(() -&gt; reply != null);          // runs them and the main looper until true
 * </pre>
 * {@link #server} is the running {@link ReplacementServer} (addCommand, addContext, setCipher,
 * getAddress); {@link #runServices()} starts the services the app asked for once.
 */
public class ServerRule extends ExternalResource {
	private static final long TIMEOUT_MS = 15000;

	public ReplacementServer server;

	@Override
	protected void before() throws Throwable {
		CIApplication app = CIApplication.getInstance(RuntimeEnvironment.getApplication());
		server = new ReplacementServer(0, app.getSecServicePass(), app.getSecServiceSalt());
		server.start();
		app.getSharedPreferences("adContainer", Context.MODE_PRIVATE).edit()
				.putString("serverHost", server.getAddress())
				.putString("proxyHost", server.getAddress())
				.putString("stagingHost", server.getAddress())
				.commit();
		ClientConfig sdk = CalldoradoApplication.getInstance(app).getClientConfig();
		sdk.setServerUrl(server.getSdkAddress());
		sdk.setStatsUrl(server.getStatsAddress());
		sdk.setDebugConfigUrl(server.getAddress() + DebugConfigEndpoint.PATH);
	}

	@Override
	protected void after() {
		server.stop();
	}

	/**
	 * Starts (create + onStartCommand) every service the app has asked for since the last call,
	 * as the system would; Robolectric only records the intents.
	 */
	@SuppressWarnings("unchecked")
	public void runServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() == null) {
				continue; // bound to another app (e.g. the store's billing service), none of the app's own
			}
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the app's services and the main looper until done answers true (fails after 15 s). */
	public void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the server exchange");
			}
			runServices();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** The intent the activity started for a result of this screen, once it has started it. */
	public Intent awaitStarted(Activity activity, Class<?> screen) throws Exception {
		Intent[] started = new Intent[1];
		await(() -> {
			ShadowActivity.IntentForResult next;
			while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
				if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen.getName())) {
					started[0] = next.intent;
				}
			}
			return started[0] != null;
		});
		return started[0];
	}
}
