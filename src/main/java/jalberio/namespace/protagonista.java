/*
 * Shows one entry in detail. The fragment shows the image and name from the launching Intent,
 * stores the page address in a static field and starts Parser. Parser downloads that page on its
 * own thread, cuts out the first CDATA block, sets fine and posts the text to MyHandler. MyHandler
 * renders that text as HTML on the UI thread. The static activity, protagonistaurl and fine fields
 * link all three, so onCreate must run before the fragment, and the address must be stored before
 * the thread starts.
 */
package jalberio.namespace;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class protagonista extends ActionBarActivity {
	/**
	 * Set in onCreate. The fragment and the handler reach their views through it, and a newly
	 * created screen replaces the earlier one.
	 */
	private static Activity activity;
	private static String protagonistaurl;
	/**
	 * Cleared when the fragment builds its view and set by Parser just before it posts its result.
	 * The back key and the progress bar both depend on it.
	 */
	private static boolean fine=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protagonista);
		activity=this;
		// On recreation the fragment manager restores the existing fragment, so adding it only on
		// a fresh start avoids a second copy and a second load.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true with no items added, so the options menu is empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed(){
		// finish() does not change fine, so at most one of the two branches runs.
		if(fine==true){
			finish();
		}
		if(fine==false){
			Toast.makeText(this, "attendere la fine del caricamento", Toast.LENGTH_LONG).show();
		}
	}
	
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View layout = inflater.inflate(
					R.layout.fragment_protagonista, container, false);
			fine=false;
			String protagonistanome=null;
			Bitmap bmp = null;
			Bundle extras;
			// If this fails, for example with no extras or a value of the wrong type, only a toast
			// is shown. protagonistaurl then keeps its previous value, or null on first use, where
			// the URL constructor throws inside Parser and the text stays empty.
			try{
				extras = activity.getIntent().getExtras();
				bmp = (Bitmap) extras.get("Bitmap");
				protagonistanome = (String) extras.get("protagonistanome");
				protagonistaurl = (String) extras.get("protagonistaurl");
				ImageView image=(ImageView) layout.findViewById(R.id.imageView);
				image.setImageBitmap(bmp);
				TextView txtview1=(TextView) layout.findViewById(R.id.textView1);
				txtview1.setText(protagonistanome);
			}
			catch(Exception e){
				Toast.makeText(activity.getApplicationContext(), "err", Toast.LENGTH_LONG).show();
			}
			Toast.makeText(activity.getApplicationContext(), "attendi il caricamento della pagina", Toast.LENGTH_LONG).show();
			
			// Built on the UI thread, so the no-argument Handler binds to that thread's looper and
			// handleMessage runs where views may be touched.
			Handler handler = new MyHandler();
			Parser thr = new Parser(handler);
			thr.start();

			return layout;
		}
	}
	
	private static class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle.containsKey("protagonista")) {
				String protagonista = bundle.getString("protagonista");
				TextView txtview2=(TextView) activity.findViewById(R.id.textView2);
				txtview2.setText(Html.fromHtml(protagonista));
				ProgressBar progressbar=(ProgressBar) activity.findViewById(R.id.progressBar1);//progressbar finta
				// fine is set before the message is sent, so the bar normally hides. It stays
				// visible if a newer load cleared the flag in between.
				if(fine==true){
					progressbar.setVisibility(View.GONE);
				}	
			}
		}
	}

	static class Parser extends Thread  {
		URL url = null;
		HttpURLConnection ucon = null;
		String line,testocompleto="";
		private Handler handler;
		
		public Parser(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			try {
				// protagonistaurl is read here on the worker thread, after onCreateView stored it.
				url=new URL(protagonistaurl);
				ucon=(HttpURLConnection) url.openConnection();
				ucon.setDoInput(true);
				ucon.setDoOutput(false);
				ucon.setRequestProperty("User-agent","Mozilla/5.0 (Windows; U; Windows NT 6.0; it; rv:1.9.2.16) Gecko/20110319 Firefox/3.6.16");
				ucon.setRequestMethod("GET");
				BufferedReader in= new BufferedReader(new InputStreamReader(ucon.getInputStream()));
				while((line=in.readLine()) !=null){
					// Lines are joined without separators. The marker search below works either way.
					testocompleto=testocompleto+line;
				}
				in.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// keep only the CDATA content, neutralising images and links
			int iInizProtagonista= testocompleto.indexOf("[CDATA[");
			int iFinProtagonista= testocompleto.indexOf("]]");
			// Keeps the text between the first "[CDATA[" and the first "]]". For example,
			// "<![CDATA[<p>testo</p>]]>" gives "<p>testo</p>". The replacements match the
			// substrings anywhere, plain text included. A page that failed or has no CDATA shows
			// no text.
			testocompleto=(iInizProtagonista==-1 || iFinProtagonista==-1) ? "" : testocompleto.substring(iInizProtagonista+"[CDATA[".length(),iFinProtagonista).replace("img", "div").replace("href", "div");
			fine=true;
			notifyMessage(testocompleto);
		}
		private void notifyMessage(String s) {
			// obtainMessage ties the message to this handler, so sendMessage queues it for the UI
			// thread.
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("protagonista", s);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
}
