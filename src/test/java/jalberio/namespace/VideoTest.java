package jalberio.namespace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	private static final String NO_PLAYER = " il programma non ha trovato nessun player per riprodurre il video";

	/** Taps each listed item: with a player it starts ACTION_VIEW on the item's address, with none it toasts that address. */
	private static void assertPlays(Activity list, String... addresses) {
		LinearLayout items = list.findViewById(R.id.LinearLayout01);
		for (int i = 0; i < addresses.length; i++) {
			items.getChildAt(1 + 2 * i).performClick();
			Intent play = shadowOf(list).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, play.getAction());
			assertEquals(addresses[i], play.getDataString());
		}
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		items.getChildAt(1).performClick();
		assertEquals(addresses[0] + NO_PLAYER, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videosResolveToTheirMp4() {
		Activity list = StandIn.loaded(video.class, null);
		StandIn.assertItems(list, "La prova di canto", "La coreografia della settimana", "La finale", "L'intervista");
		// the first through its wittytv page's numId, the second through the id in its mediaset link; the third's
		// wittytv page is missing and the fourth is on neither host, so they keep their own links
		assertPlays(list, "http://prd.video.mediaset.net/mp4/498877/498877.mp4", "http://prd.video.mediaset.net/mp4/512345/512345.mp4",
				"http://www.wittytv.it/amici/la-finale.html", "http://www.mariadefilippi.mediaset.it/amici/video/intervista.shtml");
	}

	@Test
	public void episodesListTheFirstEighteen() {
		Activity list = StandIn.loaded(video_rt.class, null);
		String[] captions = new String[18];
		for (int i = 0; i < captions.length; i++) {
			captions[i] = "Puntata " + (19 - i);
		}
		StandIn.assertItems(list, captions);
		assertPlays(list, "http://www.amici.realtimetv.it/video/puntata-19.mp4", "http://www.amici.realtimetv.it/video/puntata-18.mp4");
	}
}
