package jalberio.namespace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * List screen. A worker thread reads the feed into its list of oggetto, then one message
 * makes the handler add a button and a caption for each entry.
 */
public class protagonisti extends ActionBarActivity {
	private static Activity activity;
	private static LinkedList list;
	private static boolean fine=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protagonisti);
		// Must be set before the fragment is added, because onCreateView and MyHandler use it.
		activity=this;
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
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

	/**
	 * Back only finishes once the feed and all its images have loaded.
	 */
	@Override
	public void onBackPressed(){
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
			View layout = inflater.inflate(R.layout.fragment_protagonisti, container, false);
			fine=false;
			Toast.makeText(activity.getApplicationContext(), "attendi il caricamento della pagina", Toast.LENGTH_LONG).show();
			Handler handler = new MyHandler();
			Parser thr = new Parser(handler);
			thr.start();
				
			return layout;
		}
	}
	
	/**
	 * Runs on the UI thread. It builds the whole list in one pass from the static list, when the
	 * message is the latest load's, and ignores the message data.
	 */
	private static class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// a recreated screen starts a second load: the message of the earlier one is dropped
			if(msg.obj!=list){
				return;
			}
			LinearLayout layout=(LinearLayout) activity.findViewById(R.id.LinearLayout01); 
			ProgressBar progressbar=(ProgressBar) activity.findViewById(R.id.progressBar1);//progressbar finta
			ListIterator lit = list.listIterator();
			while(lit.hasNext()){
				final oggetto obj=((oggetto) lit.next());		
				
				
				Button button = new Button(activity.getApplicationContext());
				// Each entry is a 230-pixel-high button with the entry image as its background.
				button.setHeight(230);

				
				button.setBackgroundDrawable(obj.img); 
				button.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						// These extra keys must match the ones read in protagonista.onCreateView.
						Intent i = new Intent(activity.getApplicationContext(),protagonista.class);
						// Parser only ever builds img as a BitmapDrawable, so this cast holds. Its
						// bitmap is null when the image failed.
						Bitmap bitmap = (((BitmapDrawable)obj.img).getBitmap());
						i.putExtra("Bitmap", bitmap);
						i.putExtra("protagonistanome", obj.titoloNews);
						i.putExtra("protagonistaurl", obj.linkNews);
						activity.startActivity(i);
					}
				});
				layout.addView(button);
				

				TextView titolo= new TextView(activity.getApplicationContext());
				titolo.setText(obj.titoloNews);
				titolo.setPadding(0, 0, 0, 50);
				titolo.setGravity(Gravity.CENTER_HORIZONTAL);
				titolo.setTextColor(Color.BLACK);
				layout.addView(titolo);
			}
			if(fine==true){	
				progressbar.setVisibility(View.GONE);
			}		
		}
	}

	static class Parser extends Thread  {
		URL url = null;
		HttpURLConnection ucon = null;
		Bitmap bitmap = null;
		InputStream in = null;
		int response = -1;
		String line,testocompleto="", titoloNews,newsLink,imgLink;
		private Handler handler;
		Drawable img;
		// A fresh list replaces any from an earlier load. It is made on the UI thread as the load
		// starts, so list is always the latest load's.
		LinkedList lista=protagonisti.list=new LinkedList();

		public Parser(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			
			try {
				url= new URL("http://www.mariadefilippi.mediaset.it/rss/amici/allievi-2014-2015.xml");
				ucon=(HttpURLConnection) url.openConnection();
				ucon.setDoInput(true);
				ucon.setDoOutput(false);
				ucon.setRequestProperty("User-agent","Mozilla/5.0 (Windows; U; Windows NT 6.0; it; rv:1.9.2.16) Gecko/20110319 Firefox/3.6.16");
				ucon.setRequestMethod("GET");
				BufferedReader in= new BufferedReader(new InputStreamReader(ucon.getInputStream()));
				while((line=in.readLine()) !=null){
					// Line breaks are dropped, so "<item><title>" is found even when the two tags
					// sit on separate lines.
					testocompleto=testocompleto+line;
				}
				in.close();
			}
			catch (Exception e) {
				e.printStackTrace();
		
			}
			
			// walk the feed item by item: title, image link and source link
			int iInizTitolo,iFinTitolo;
			int iInizNewsLink,iFinNewsLink;
			int iInizImgLink,iFinImgLink;
			int inizio=0;
			while(true){
				
				// Each search starts where the previous one ended, so fields are read in feed
				// order: title, enclosure, then source.
				iInizTitolo = testocompleto.indexOf("<item><title>", inizio);
				iFinTitolo = testocompleto.indexOf("</title>",iInizTitolo);
				iInizImgLink = testocompleto.indexOf("<enclosure url=",iFinTitolo);
				iFinImgLink = testocompleto.indexOf(" length=",iInizImgLink);
				iInizNewsLink = testocompleto.indexOf("source url=", iFinImgLink);
				iFinNewsLink = testocompleto.indexOf(">", iInizNewsLink);
				
				// The loop ends at the first item that lacks a title, an enclosure or a source.
				// Closing positions are not checked.
				if(iInizTitolo!=-1 && iInizNewsLink!=-1 && iInizImgLink!=-1){
					titoloNews=testocompleto.substring(iInizTitolo+"<item><title>".length(),iFinTitolo);
					newsLink=testocompleto.substring(iInizNewsLink+"source url=".length()+1,iFinNewsLink-1);
					imgLink=testocompleto.substring(iInizImgLink+"<enclosure url=".length()+1,iFinImgLink-1);
					bitmap = null;
					try{
						url = new URL(imgLink);
						ucon=(HttpURLConnection) url.openConnection();
						ucon.setAllowUserInteraction(false);
						ucon.setInstanceFollowRedirects(true);
						ucon.setRequestMethod("GET");
						ucon.connect();
						response = ucon.getResponseCode();
						if (response == HttpURLConnection.HTTP_OK) {
							in = ucon.getInputStream();
							bitmap = BitmapFactory.decodeStream(in);
							in.close();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					// If the image fails, the entry is still added, with an empty image.
					img = new BitmapDrawable(bitmap);
					lista.add(new oggetto(titoloNews,img,newsLink));
				}
				else{
					break;
				}
				// The next item is searched for after this item's enclosure.
				inizio=iFinImgLink;
			}
			// Set before notifying so that the handler hides the progress bar.
			fine=true;
			notifyMessage("");
		}
		private void notifyMessage(String s) {
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			// The handler never reads this bundle. The message hands over the list once it is
			// complete.
			b.putString("empty", s);
			msg.setData(b);
			msg.obj=lista;
			handler.sendMessage(msg);
		}
	}
	
	static class oggetto{
		String titoloNews,linkNews;
		Drawable  img;
		oggetto(String titolo,Drawable image,String link){
			titoloNews=titolo;
			img=image;
			linkNews=link;
		}
		
	}	
}
