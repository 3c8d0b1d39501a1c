/*
 * Robolectric tests for the four feed lists with their detail pages and the two video lists: what
 * a list shows, which extras a tap hands to the page, what the page shows, and how back, server
 * failures, failed images and recreation during a load behave. Screens come from StandIn.loaded,
 * which idles the main looper until progressBar1 is GONE, while the server's hold and release keep
 * a load pending. The helpers assume LinearLayout01 starts with the progress bar and then
 * alternates an image button and a caption per item.
 */
package jalberio.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

	/**
	 * Prefix of the page URLs expected in the tap extras.
	 */
	private static final String PAGES = "http://www.mariadefilippi.mediaset.it/amici/";
	/**
	 * No scheme: it is the relative path, under the data folder, where the server looks up each
	 * feed as host plus path.
	 */
	private static final String FEEDS = "www.mariadefilippi.mediaset.it/rss/amici/";

	/** Taps a loaded list's first item and returns the intent that the tap starts. */
	private static Intent tapFirst(Activity list) {
		((ViewGroup) list.findViewById(R.id.LinearLayout01)).getChildAt(1).performClick();
		// Child 1 clicked above is the first item's button, child 0 being the progress bar; this
		// pops the intent that click started.
		return shadowOf(list).getNextStartedActivity();
	}

	/**
	 * Opens the list with no intent and waits for its load before tapping.
	 */
	private static Intent tapFirst(Class<? extends Activity> screen) {
		return tapFirst(StandIn.loaded(screen, null));
	}

	/**
	 * The extra keys differ per section, e.g. "newstitle" and "newsurl" for news; the "Bitmap"
	 * extra must be present.
	 */
	private static void assertOpens(Intent page, Class<?> screen, String name, String nameKey, String url, String urlKey) {
		assertEquals(screen.getName(), page.getComponent().getClassName());
		assertNotNull(page.getParcelableExtra("Bitmap"));
		assertEquals(name, page.getStringExtra(nameKey));
		assertEquals(url, page.getStringExtra(urlKey));
	}

	/** Checks a page's image, title and text; "img" and "href" turned into "div" leave no picture and no link. */
	private static void assertPage(Class<? extends Activity> screen, Intent intent, String title, String text) {
		Activity page = StandIn.loaded(screen, intent);
		assertNotNull(((ImageView) page.findViewById(R.id.imageView)).getDrawable());
		assertEquals(title, ((TextView) page.findViewById(R.id.textView1)).getText().toString());
		Spanned shown = (Spanned) ((TextView) page.findViewById(R.id.textView2)).getText();
		// A prefix check, since the shown text may go on; the full text is the failure message.
		assertTrue(shown.toString(), shown.toString().startsWith(text));
		assertEquals(0, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		assertEquals(0, shown.getSpans(0, shown.length(), URLSpan.class).length);
	}

	@Test
	public void newsListsTheFeed() {
		Activity list = StandIn.loaded(news.class, null);
		StandIn.assertItems(list, "Al via il serale", "Le squadre del serale");
		// The first feed item leads to novita with its title and page URL.
		assertOpens(tapFirst(list), novita.class, "Al via il serale", "newstitle", PAGES + "news/al-via-il-serale.shtml", "newsurl");
	}

	@Test
	public void newsPageShowsTheArticle() {
		assertPage(novita.class, tapFirst(news.class), "Al via il serale", "Sabato sera parte la fase serale del talent.");
	}

	@Test
	public void studentsListTheFeed() {
		Activity list = StandIn.loaded(protagonisti.class, null);
		StandIn.assertItems(list, "Giulia Neri", "Marco Bianchi");
		assertOpens(tapFirst(list), protagonista.class, "Giulia Neri", "protagonistanome", PAGES + "allievi/giulia-neri.xml", "protagonistaurl");
	}

	@Test
	public void studentPageShowsTheText() {
		assertPage(protagonista.class, tapFirst(protagonisti.class), "Giulia Neri", "Giulia canta dal 2010.");
	}

	@Test
	public void teachersListTheFeed() {
		Activity list = StandIn.loaded(insegnanti.class, null);
		StandIn.assertItems(list, "Anna Verdi", "Luca Gialli");
		assertOpens(tapFirst(list), insegnante.class, "Anna Verdi", "insegnantenome", PAGES + "insegnanti/anna-verdi.xml", "insegnanteurl");
	}

	@Test
	public void teacherPageShowsTheDescription() {
		assertPage(insegnante.class, tapFirst(insegnanti.class), "Anna Verdi", "Anna insegna canto.");
	}

	@Test
	public void professionalsListTheFeed() {
		Activity list = StandIn.loaded(professionisti.class, null);
		StandIn.assertItems(list, "Sara Blu", "Paolo Viola");
		assertOpens(tapFirst(list), professionista.class, "Sara Blu", "professionistanome", PAGES + "professionisti/sara-blu.xml", "professionistaurl");
	}

	@Test
	public void professionalPageShowsTheDescription() {
		assertPage(professionista.class, tapFirst(professionisti.class), "Sara Blu", "Sara scrive i testi.");
	}

	/**
	 * A full press, down then up, as a hardware back key sends it.
	 */
	private static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Six lists first, then four pages: intents() and the i < 6 check rely on this order.
	 */
	private static final List<Class<? extends Activity>> SCREENS = List.of(news.class, protagonisti.class, insegnanti.class,
			professionisti.class, video.class, video_rt.class, novita.class, protagonista.class, insegnante.class, professionista.class);

	/** The intents that open SCREENS: none for the six lists, a tap on a list's first item for the four pages. */
	private static List<Intent> intents() {
		// Each tap loads its list against the sample data, so callers build this before any hold
		// or server switch.
		return Arrays.asList(null, null, null, null, null, null,
				tapFirst(news.class), tapFirst(protagonisti.class), tapFirst(insegnanti.class), tapFirst(professionisti.class));
	}

	@Test
	public void backWaitsForTheLoadOnEveryScreen() {
		List<Intent> intents = intents();
		StandInServer server = StandIn.server();
		for (int i = 0; i < SCREENS.size(); i++) {
			String name = SCREENS.get(i).getName();
			// Every request now waits, so the screen is still loading when back is pressed.
			server.hold();
			Activity screen = Robolectric.buildActivity(SCREENS.get(i), intents.get(i)).setup().get();
			pressBack(screen);
			// Back during a load only shows this toast and leaves the screen open.
			assertEquals(name, "attendere la fine del caricamento", ShadowToast.getTextOfLatestToast());
			assertFalse(name, screen.isFinishing());
			// Lets the pending requests answer so awaitLoad can see the progress bar hidden.
			server.release();

			StandIn.awaitLoad(screen);
			pressBack(screen);
			assertTrue(name, screen.isFinishing());
		}
	}

	@Test
	public void everyScreenEndsItsLoadWhenTheServerFails() throws IOException {
		// Taken from the sample data first: the empty folder would leave no item to tap.
		List<Intent> intents = intents();
		// a stand-in with no data answers every request with 404
		StandIn.through(Files.createTempDirectory("none"), () -> {
			for (int i = 0; i < SCREENS.size(); i++) {
				String name = SCREENS.get(i).getName();
				Activity screen = StandIn.loaded(SCREENS.get(i), intents.get(i));
				// A failed list keeps only its progress bar; a failed page shows an empty text.
				if (i < 6) {
					assertEquals(name, 1, ((ViewGroup) screen.findViewById(R.id.LinearLayout01)).getChildCount());
				} else {
					assertEquals(name, "", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
				}
				pressBack(screen);
				assertTrue(name, screen.isFinishing());
			}
		});
	}

	@Test
	public void aFirstItemWhoseImageFailsOpensWithout() throws IOException {
		// only the feeds: every image answers 404
		Path data = Files.createTempDirectory("feeds");
		// The four feeds are copied to the same host paths in a fresh folder, so lists load while
		// every image is missing.
		for (String feed : List.of("news.xml", "allievi-2014-2015.xml", "insegnanti/professori.xml", "professionisti-autori/professionisti.xml")) {
			Path to = data.resolve(FEEDS + feed);
			Files.createDirectories(to.getParent());
			Files.copy(Paths.get("stubs/data", FEEDS + feed), to);
		}
		StandIn.through(data, () -> {
			for (Class<? extends Activity> screen : SCREENS.subList(0, 4)) {
				Intent page = tapFirst(screen);
				// A failed image still opens the page, with a null "Bitmap" extra.
				assertNull(screen.getName(), page.getParcelableExtra("Bitmap"));
			}
		});
	}

	@Test
	public void aListRecreatedWhileLoadingShowsItsItemsOnce() {
		StandInServer server = StandIn.server();
		for (Class<? extends Activity> screen : SCREENS.subList(0, 6)) {
			// The item count from a normal load is the reference.
			int children = ((ViewGroup) StandIn.loaded(screen, null).findViewById(R.id.LinearLayout01)).getChildCount();
			server.hold();
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			// Recreated while the first load is held, so two loads are pending when the server is
			// released.
			controller.recreate();
			server.release();
			// both loads, the first screen's and the new one's, end before the new screen is looked at
			StandIn.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getEnclosingClass() == screen));
			Activity shown = StandIn.awaitLoad(controller.get());
			// The same count as a single load shows the items were not added twice.
			assertEquals(screen.getName(), children, ((ViewGroup) shown.findViewById(R.id.LinearLayout01)).getChildCount());
		}
	}
}
