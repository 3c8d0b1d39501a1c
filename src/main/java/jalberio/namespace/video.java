/*
 * Lists videos from a feed, with a thumbnail button and a caption for each. Parser downloads the
 * feed on a worker thread, walks its items and fetches each thumbnail. For links from two known
 * hosts it asks a CDN selector for a direct .mp4 address that replaces the feed link. It fills a
 * list it published in the static list field, sets fine and posts that same list to MyHandler on
 * the UI thread. MyHandler builds the views only if the posted list is still the current one, and
 * a tap opens the stored link with ACTION_VIEW. The back key is swallowed with a toast until fine
 * is true.
 */
package jalberio.namespace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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

public class video extends ActionBarActivity {
	/**
	 * Set in onCreate. The fragment, the handler and the click listeners all reach contexts, views
	 * or startActivity through it.
	 */
	private static Activity activity;
	/**
	 * Replaced by each new Parser as it is constructed. The handler compares it with msg.obj to
	 * tell whether a message belongs to the latest load.
	 */
	private static LinkedList list;
	/**
	 * Starts false as a static default. It is cleared when a load starts and set by Parser before
	 * it posts.
	 */
	private static boolean fine;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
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

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// Only back is intercepted while loading. Returning true consumes the key, so the activity
		// stays. Other keys, and back after loading, go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK ) && fine==false){

			Toast.makeText(this, "attendere la fine del caricamento", Toast.LENGTH_LONG).show();
			
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflates fragment_protagonisti, whose LinearLayout01 and progressBar1 are the views
			// the handler fills and hides.
			View layout = inflater.inflate(R.layout.fragment_protagonisti, container, false);
			fine=false;
			Toast.makeText(activity.getApplicationContext(), "attendi il caricamento della pagina", Toast.LENGTH_LONG).show();
			Handler handler = new MyHandler();
			// The Parser constructor replaces list here on the UI thread, before start, so a
			// message from any older Parser fails the identity check in handleMessage.
			Parser thr = new Parser(handler);
			thr.start();
				
			return layout;
		}
	}
	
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
			// Runs once per load with the complete list, appending below anything already in
			// LinearLayout01.
			while(lit.hasNext()){
				final oggetto obj=((oggetto) lit.next());
				Button button = new Button(activity.getApplicationContext());
				button.setHeight(230);		
				button.setBackgroundDrawable(obj.img); 
				button.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						try{
							// The stored link is the .mp4 address when one was found, otherwise
							// the link from the feed. startActivity throws when no app can handle
							// it, and the catch turns that into a toast.
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.videoLink));
							activity.startActivity(i);			
						}
						catch(Exception e){
							Toast.makeText(activity.getApplicationContext(), obj.videoLink+" il programma non ha trovato nessun player per riprodurre il video", Toast.LENGTH_LONG).show();							
						}
					}
				});
				layout.addView(button);
				
				TextView titolo= new TextView(activity.getApplicationContext());
				titolo.setText(obj.titoloVideo);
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

	static class Parser extends Thread{
		URL url = null;
		HttpURLConnection ucon = null;
		Bitmap bitmap = null;
		InputStream in = null;
		int response = -1;
		/**
		 * testocompleto holds the whole feed. For each item, testocompleto2 collects the source
		 * page and the selector reply that the .mp4 search scans.
		 */
		String line,testocompleto="";
		String line2,testocompleto2="";
		String titoloVideo,videoLink,imgLink,linkWitty;
		private Handler handler;
		Drawable img;
		// made on the UI thread as the load starts, so list is always the latest load's
		LinkedList lista=video.list=new LinkedList();
		
		public Parser(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			try {
				url= new URL("http://www.mariadefilippi.mediaset.it/rss/amici/video.xml");
				ucon=(HttpURLConnection) url.openConnection();
				ucon.setDoInput(true);
				ucon.setDoOutput(false);
				ucon.setRequestProperty("User-agent","Mozilla/5.0 (Windows; U; Windows NT 6.0; it; rv:1.9.2.16) Gecko/20110319 Firefox/3.6.16");
				ucon.setRequestMethod("GET");
				BufferedReader in= new BufferedReader(new InputStreamReader(ucon.getInputStream()));
				while((line=in.readLine()) !=null){
					testocompleto=testocompleto+line;
				}
				in.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// walk the feed item by item: title, page link, image link and source link
			int iInizTitolo,iFinTitolo;
			int iInizVideoLink,iFinVideoLink;
			int iInizImgLink,iFinImgLink;
			int iInizWittyLink,iFinWittyLink;
			int inizio=0;
			// Each pass finds one item's markers in order, and each search starts after the
			// previous marker, so all the fields come from the same item.
			while(true){
				iInizTitolo = testocompleto.indexOf("<item><title><![CDATA[", inizio);
				iFinTitolo = testocompleto.indexOf("]]></title>",iInizTitolo);
				iInizVideoLink = testocompleto.indexOf("<link>", iFinTitolo);
				iFinVideoLink = testocompleto.indexOf("</link>",iInizVideoLink);
				iInizImgLink = testocompleto.indexOf("<enclosure url=",iFinVideoLink);
				iFinImgLink = testocompleto.indexOf(" length=",iInizImgLink);
				iInizWittyLink = testocompleto.indexOf("<source url=", iFinImgLink);
				iFinWittyLink = testocompleto.indexOf(">", iInizWittyLink);
				
				// The loop ends at the first pass where any opening marker is missing, which
				// includes an empty feed after a failed download.
				if(iInizTitolo!=-1 && iInizVideoLink!=-1 && iInizImgLink!=-1 && iInizWittyLink!=-1){
					titoloVideo=testocompleto.substring(iInizTitolo+"<item><title><![CDATA[".length(),iFinTitolo);
					videoLink=testocompleto.substring(iInizVideoLink+"<link>".length(),iFinVideoLink);
					imgLink=testocompleto.substring(iInizImgLink+"<enclosure url=".length()+1,iFinImgLink-1);
					// For "<source url=\"Y\">", the start skips the marker plus the opening quote
					// and the end drops the quote before ">", leaving Y. The image link is cut the
					// same way, up to " length=".
					linkWitty=testocompleto.substring(iInizWittyLink+"<source url=".length()+1,iFinWittyLink-1);
	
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
					// with no image the entry gets an empty one, not the previous entry's
					img = new BitmapDrawable(bitmap);
					
					// wittytv pages: read the stream id from the source page, then ask the CDN selector
					if(videoLink.contains("wittytv.it")){ 
						// videoLink here is still the <link> text from the feed.
						try{
							url = new URL(linkWitty);
							ucon=(HttpURLConnection) url.openConnection();
							ucon.setDoInput(true);
							ucon.setDoOutput(false);
							ucon.setRequestProperty("User-agent","Mozilla/5.0 (Windows; U; Windows NT 6.0; it; rv:1.9.2.16) Gecko/20110319 Firefox/3.6.16");
							ucon.setRequestMethod("GET");
							BufferedReader in= new BufferedReader(new InputStreamReader(ucon.getInputStream()));
							while((line=in.readLine()) !=null){
								// testocompleto2 starts "" and is reset after each item below.
								testocompleto2=testocompleto2+line;			
							}
							in.close();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						// The stream id is the text between the first <numId> and </numId> of the
						// source page. A page that failed or has no id asks the CDN selector nothing.
						iInizWittyLink = testocompleto2.indexOf("<numId>", 0);
						iFinWittyLink = testocompleto2.indexOf("</numId>",iInizWittyLink);
						try{
							String id = testocompleto2.substring(iInizWittyLink+"<numId>".length(), iFinWittyLink);
							url = new URL("http://cdnselector.xuniplay.fdnames.com/GetCDN.aspx?streamid="+id);
							ucon=(HttpURLConnection) url.openConnection();
							ucon.setDoInput(true);
							ucon.setDoOutput(false);
							ucon.setRequestProperty("User-agent","Mozilla/5.0 (Windows; U; Windows NT 6.0; it; rv:1.9.2.16) Gecko/20110319 Firefox/3.6.16");
							ucon.setRequestMethod("GET");
							BufferedReader in= new BufferedReader(new InputStreamReader(ucon.getInputStream()));
							while((line2=in.readLine()) !=null){
								// The reply is appended after the source page, so the .mp4 search
								// below covers both.
								testocompleto2=testocompleto2+line2;			
							}
							in.close();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}

					
					// mediaset pages: the stream id is a path segment of the link
					if(videoLink.contains("http://www.video.mediaset.it")){ 
						String id = videoLink.split("/")[6].trim();
						try{
							url = new URL("http://cdnselector.xuniplay.fdnames.com/GetCDN.aspx?streamid="+id);
							ucon=(HttpURLConnection) url.openConnection();
							ucon.setDoInput(true);
							ucon.setDoOutput(false);
							ucon.setRequestProperty("User-agent","Mozilla/5.0 (Windows; U; Windows NT 6.0; it; rv:1.9.2.16) Gecko/20110319 Firefox/3.6.16");
							ucon.setRequestMethod("GET");
							BufferedReader in= new BufferedReader(new InputStreamReader(ucon.getInputStream()));
							while((line2=in.readLine()) !=null){
								testocompleto2=testocompleto2+line2;			
							}
							in.close();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
							
					}
				
					// Takes the first address with this prefix in the collected text. The +4 keeps
					// the extension, so ".../mp4/a/b.mp4" ends with ".mp4". With no such address
					// the entry keeps its link from the feed.
					iInizVideoLink=testocompleto2.indexOf("http://prd.video.mediaset.net/mp4/");
					iFinVideoLink=testocompleto2.indexOf(".mp4", iInizVideoLink);
					if(iInizVideoLink!=-1 && iFinVideoLink!=-1){
						videoLink=testocompleto2.substring(iInizVideoLink,iFinVideoLink+4);
					}
					Log.v("puppa",videoLink);

					// The stored link is the .mp4 address, when there is one.
					lista.add(new oggetto(titoloVideo,img,videoLink));
					// Cleared so that the next item's search sees only its own pages.
					testocompleto2="";

				}
				else{
					break;
				}
				// The next item is searched for from the end of this one's image link.
				inizio=iFinImgLink;
			}
			// Set before posting, so the handler hides the bar unless a newer load has cleared the
			// flag in the meantime.
			fine=true;
			notifyMessage("");
		}
		private void notifyMessage(String s) {
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("empty", s);
			msg.setData(b);
			// The list itself travels in obj, and the handler reads it through the static field
			// after the identity check.
			msg.obj=lista;
			handler.sendMessage(msg);
		}
	}
	/**
	 * One list entry: the title, the thumbnail drawable and the link that a tap opens.
	 */
	static class oggetto{
		String titoloVideo,videoLink;
		Drawable  img;
		oggetto(String titolo,Drawable image,String link){
			titoloVideo=titolo;
			img=image;
			videoLink=link;
		}
		
	}	
}
