package jalberio.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The stand-in server on the sample data in stubs/, the app pointed at it, and waits on the main looper. */
final class StandIn {

	private static StandInServer server;

	static synchronized StandInServer server() {
		if (server == null) {
			try {
				server = new StandInServer(0, Paths.get("stubs/data").toAbsolutePath());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server;
	}

	/** Runs steps with the app pointed at another stand-in that serves data, then back at the sample one. */
	static void through(Path data, Runnable steps) throws IOException {
		server();
		StandInServer other = new StandInServer(0, data);
		System.setProperty("http.proxyPort", String.valueOf(other.port()));
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			other.stop();
		}
	}

	/** Runs the main looper until done holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out");
	}

	/** Launches the main screen as the launcher does and waits for its device report. */
	static AmiciActivity launchMain() {
		int before = server().reports().size();
		AmiciActivity main = Robolectric.buildActivity(AmiciActivity.class).setup().get();
		waitFor(() -> server.reports().size() > before);
		return main;
	}

	/** Opens a section screen and waits until its load has finished. */
	static <T extends Activity> T loaded(Class<T> screen, Intent intent) {
		server();
		return awaitLoad(Robolectric.buildActivity(screen, intent).setup().get());
	}

	/** Waits until a section screen hides its progress bar, which it does once its load has finished. */
	static <T extends Activity> T awaitLoad(T screen) {
		waitFor(() -> screen.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		return screen;
	}

	/** Checks that a list screen shows, after its progress bar, an image button and a caption for each item. */
	static void assertItems(Activity list, String... captions) {
		LinearLayout items = list.findViewById(R.id.LinearLayout01);
		assertEquals(1 + 2 * captions.length, items.getChildCount());
		for (int i = 0; i < captions.length; i++) {
			View button = items.getChildAt(1 + 2 * i);
			assertTrue(button instanceof Button && button.getBackground() instanceof BitmapDrawable);
			assertEquals(captions[i], ((TextView) items.getChildAt(2 + 2 * i)).getText().toString());
		}
	}
}
