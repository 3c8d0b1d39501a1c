package jalberio.namespace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in Robolectric, its host here (not a test: the default test run leaves it out). It starts the
 * stand-in server on stubs/data, points the app at it, launches AmiciActivity as the launcher does and prints
 * the main screen and the device report; -Dopen=ID presses a main-screen button and prints the section,
 * -Ditem=N then taps its N-th item and prints the page or the address handed to a player.
 *   mvn -q test -Dtest=Start [-Dopen=news|protagonisti|insegnanti|professionisti|video|video_rt [-Ditem=N]]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws ClassNotFoundException {
		AmiciActivity main = StandIn.launchMain();
		ViewGroup screen = (ViewGroup) main.findViewById(R.id.adView).getParent();
		System.out.println("main screen:");
		for (int i = 0; i < screen.getChildCount(); i++) {
			View child = screen.getChildAt(i);
			System.out.println(child instanceof AdView ? "  (ad banner)" : "  [" + ((Button) child).getText() + "]");
		}
		Menu menu = new PopupMenu(main, screen).getMenu();
		main.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("options menu: " + menu.getItem(i).getTitle());
		}

		String open = System.getProperty("open");
		if (open == null) return;
		main.findViewById(main.getResources().getIdentifier(open, "id", main.getPackageName())).performClick();
		Activity list = open(shadowOf(main).getNextStartedActivity());
		ViewGroup items = list.findViewById(R.id.LinearLayout01);
		System.out.println(list.getClass().getSimpleName() + ":");
		for (int i = 2; i < items.getChildCount(); i += 2) {
			System.out.println("  " + i / 2 + ". " + ((TextView) items.getChildAt(i)).getText());
		}

		String item = System.getProperty("item");
		if (item == null) return;
		items.getChildAt(2 * Integer.parseInt(item) - 1).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		if (Intent.ACTION_VIEW.equals(next.getAction())) {
			System.out.println("handed to a player: " + next.getDataString());
			return;
		}
		Activity page = open(next);
		System.out.println(page.getClass().getSimpleName() + ": " + ((TextView) page.findViewById(R.id.textView1)).getText());
		System.out.println("  " + ((TextView) page.findViewById(R.id.textView2)).getText());
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		return StandIn.loaded(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}
}
