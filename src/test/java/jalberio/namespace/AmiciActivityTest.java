/*
 * Checks the main screen under Robolectric: each of its six buttons starts its section, a start
 * without network shows a toast and posts no device report, a normal start posts a report with
 * version, paid flag, model and OS release, and the options menu opens the about screen and a
 * market link. StandIn.launchMain builds the activity and returns only once the server holds one
 * more report, so tests that count reports depend on it.
 */
package jalberio.namespace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AmiciActivityTest {

	@Test
	public void eachButtonOpensItsSection() {
		AmiciActivity main = StandIn.launchMain();
		int[] buttons = {R.id.news, R.id.protagonisti, R.id.insegnanti, R.id.professionisti, R.id.video, R.id.video_rt};
		Class<?>[] sections = {news.class, protagonisti.class, insegnanti.class, professionisti.class, video.class, video_rt.class};
		// buttons[i] is paired with sections[i] by index, so both arrays must keep the same order
		// and length; each click's intent is taken off the queue before the next click.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(sections[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void offlineShowsTheToastAndSendsNoReport() {
		ConnectivityManager connec = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored after the offline start.
		NetworkInfo online = connec.getActiveNetworkInfo();
		// Counted before the offline start, so the final before + 1 shows that start added
		// nothing.
		int before = StandIn.server().reports().size();
		// A null active network is what the activity reads as offline.
		shadowOf(connec).setActiveNetworkInfo(null);
		Robolectric.buildActivity(AmiciActivity.class).setup();
		assertEquals("Devi essere connesso per poter utilizzare l'app.", ShadowToast.getTextOfLatestToast());

		// reports go out one after another: once the next start's report is in, an offline one would be too
		shadowOf(connec).setActiveNetworkInfo(online);
		StandIn.launchMain();
		assertEquals(before + 1, StandIn.server().reports().size());
	}

	@Test
	public void startSendsTheDeviceReport() {
		StandIn.launchMain();
		// The server lives for the whole run and keeps earlier tests' reports, so only the last
		// one belongs to this start.
		Map<String, String> report = StandIn.server().reports().get(StandIn.server().reports().size() - 1);
		assertEquals("3.6", report.get("VERSION"));
		assertEquals("false", report.get("PAID"));
		assertEquals(android.os.Build.MODEL, report.get("MODEL"));
		assertEquals(android.os.Build.VERSION.RELEASE, report.get("OSVERSION"));
	}

	@Test
	public void menuOpensAboutAndTheMarket() {
		AmiciActivity main = StandIn.launchMain();
		shadowOf(main).clickMenuItem(R.id.about_button);
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(about.class.getName(), about.getComponent().getClassName());
		ViewGroup content = (ViewGroup) Robolectric.buildActivity(about.class, about).setup().get().findViewById(android.R.id.content);
		// The about layout's first child must be a TextView with name and version on two lines.
		assertEquals("Amici\nversione 3.6", ((TextView) content.getChildAt(0)).getText().toString());

		shadowOf(main).clickMenuItem(R.id.vota);
		Intent vota = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, vota.getAction());
		assertEquals("market://details?id=jalberio.namespace", vota.getDataString());
	}
}
