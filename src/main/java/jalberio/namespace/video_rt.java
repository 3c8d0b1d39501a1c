/*
 * Shows a list of video entries scraped from one web page: each becomes an image button that opens
 * its link with an ACTION_VIEW intent, with its title beneath. On first creation the activity adds
 * a fragment, and creating that fragment's view starts a Parser thread. The thread downloads the
 * page, cuts up to 18 entries out of its HTML, fetches each thumbnail and appends an oggetto to
 * the static list. When parsing ends it sets the static fine flag and sends one message to
 * MyHandler, which builds the views on the UI thread. Until fine is set, the back key is
 * swallowed.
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

public class video_rt extends ActionBarActivity {
	/**
	 * Holds the entries of the latest load; each new Parser replaces it, and MyHandler reads it
	 * only when a message carries this same list.
	 */
	private static LinkedList list;
	/**
	 * False from the start of a load until the parser finishes; it gates the back key and the
	 * hiding of the progress bar.
	 */
	private static boolean fine;
	/**
	 * Static so the static nested classes can reach views and a context; set in every onCreate, so
	 * it points at the newest instance.
	 */
	private static Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		activity = this;
		// A restored state already has its fragment re-added by the fragment manager, so adding
		// one again would stack a second fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so this code puts no items in the menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId()) {
		case R.id.action_settings:
			// Consumed with no action.
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true swallows the back press while loading; other keys, and back after
		// loading, get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && fine == false) {
			Toast.makeText(this,
					"attendere la fine del caricamento", Toast.LENGTH_LONG)
					.show();

			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_protagonisti,container, false);
			// Reset before the thread starts, so back is blocked again for this load.
			fine=false;
			Toast.makeText(activity.getApplicationContext(),"attendi il caricamento della pagina", Toast.LENGTH_LONG).show();
			// Created on the UI thread, so the handler is tied to the main looper and
			// handleMessage runs where views may be touched.
			Handler handler = new MyHandler();
			// The constructor, still on the UI thread, installs a fresh list as the static list
			// before the thread runs.
			Parser thr = new Parser(handler);
			thr.start();
			
			return rootView;
		}
	}
						
			private static class MyHandler extends Handler {
				@Override
				public void handleMessage(Message msg) {
					// a recreated screen starts a second load: the message of the earlier one is dropped
					if (msg.obj!=list) return;
					// Looked up on the activity in the static field, which is the newest one.
					LinearLayout layout=(LinearLayout) activity.findViewById(R.id.LinearLayout01);
					ProgressBar progressbar =  (ProgressBar)activity.findViewById(R.id.progressBar1);
					// Each load sends one message, after parsing ends, so the whole list is
					// drawn in one pass.
					ListIterator lit=list.listIterator();
					while(lit.hasNext()) {
						final oggetto obj= (oggetto) lit.next();
						Button b = new Button(activity.getApplicationContext());
						// Fixed height in pixels; the thumbnail is stretched over it as the
						// background.
						b.setHeight(230);							
						b.setBackgroundDrawable(obj.img);
						b.setOnClickListener(new View.OnClickListener() {
				            public void onClick(View v) {
				            	// Each listener captures its own final obj, so every button opens
				            	// its own link.
				            	Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(obj.videoLink));
								try{ 
									activity.startActivity(i);
								} catch (Exception e) {
									Toast.makeText(activity.getApplicationContext(),obj.videoLink+" il programma non ha trovato nessun player per riprodurre il video", Toast.LENGTH_LONG).show();
								}
				            }                   
				        });
						layout.addView(b);	
						TextView titolo = new TextView(activity.getApplicationContext());
						titolo.setText(obj.titoloVideo);
						titolo.setPadding(0,0,0,50);
						titolo.setGravity(Gravity.CENTER_HORIZONTAL);
						titolo.setTextColor(Color.BLACK);
						layout.addView(titolo);
					}
					// fine is set before the message is sent, so here it is normally true and the
					// progress bar is removed.
					if (fine==true) {progressbar.setVisibility(ProgressBar.GONE);}											
				}
			}
			
			static class oggetto {
				oggetto(String titolo,Drawable immagine, String link) {
					titoloVideo=titolo;
					img=immagine;
					videoLink=link;
				}
				String titoloVideo;
				Drawable img;
				String videoLink;
			}
			
			static class Parser extends Thread {
				private Handler handler;
				String videoLink,imgLink,line,linkWitty,testocompleto ="",testocompleto2, titoloVideo;
				Drawable img;
				URL url = null;
				HttpURLConnection ucon = null;
				Bitmap bitmap = null;
				InputStream in = null;
				int response=-1;
				// made on the UI thread as the load starts, so list is always the latest load's
				LinkedList lista=list=new LinkedList();
			
			    public Parser(Handler handler) {
			    	this.handler=handler;
			    }

			    @Override
			    public void run() {
			    	int inizio,iInizVideoLink,iFinVideoLink,iInizImgLink,iFinImgLink,iInizTitolo,iFinTitolo;

					try { 
				    	// On any failure the stack trace is printed and the text stays empty; no
				    	// link marker is then found, so the loop adds nothing and an empty list is
				    	// sent.
				    	url = new URL("http://www.amici.realtimetv.it/amici-di-maria-de-filippi-puntate");
				    	ucon = (HttpURLConnection) url.openConnection();
	    				ucon.setDoInput(true);
	    				ucon.setDoOutput(false);
	    				ucon.setRequestProperty("User-agent","Mozilla/5.0 (Windows; U; Windows NT 6.0; it; rv:1.9.2.16) Gecko/20110319 Firefox/3.6.16");
	    				ucon.setRequestMethod("GET");
						BufferedReader in = new BufferedReader (new InputStreamReader(ucon.getInputStream()));

						while ((line = in.readLine()) != null) {
								// readLine strips line breaks, so the lines are joined into one
								// string with no separators.
								testocompleto=testocompleto + line;
						}
						
				  		in.close();
				    } catch (Exception e) { 
				    	e.printStackTrace(); 
				    }
					// If the heading is missing, inizio is -1, and indexOf treats a negative start
					// as 0, so the scan begins at the top of the page.
					inizio=testocompleto.indexOf("<h2>Tutte le puntate</h2><section>");
					// At most 18 entries; each search starts where the previous one ended, so
					// entries come in page order.
					for (int k=0;k<18;k++) {

						iInizVideoLink=testocompleto.indexOf("<a href=",inizio);
						iFinVideoLink=testocompleto.indexOf(">",iInizVideoLink);
						iInizImgLink=testocompleto.indexOf("<img src=",iFinVideoLink);
						iFinImgLink=testocompleto.indexOf("alt=",iInizImgLink);
						iInizTitolo=testocompleto.indexOf("<h3>",iFinImgLink);
						iFinTitolo=testocompleto.indexOf("</h3>",iInizTitolo);
						// Stops at the first missing title, link or image, which also keeps the
						// substring calls below from getting -1 indexes.
						if (iInizTitolo==-1||iInizVideoLink==-1||iInizImgLink==-1) break;
						
						// the +1 / -1 offsets skip the quotes around the attribute values
						titoloVideo=testocompleto.substring(iInizTitolo+"<h3>".length(),iFinTitolo);
						videoLink=testocompleto.substring(iInizVideoLink+"<a href=".length()+1,iFinVideoLink-1);
						// The -2 assumes a closing quote and one space before alt=: for
						// src="a.jpg" alt= the end index is the closing quote's position, which
						// substring excludes.
						imgLink=testocompleto.substring(iInizImgLink+"<img src=".length()+1,iFinImgLink-2);
							
						// Reset so a failed download leaves this entry without an image instead of
						// reusing the previous bitmap.
						bitmap=null;
						try { 
							url = new URL(imgLink);
	    				    ucon = (HttpURLConnection) url.openConnection();
	    				    ucon.setAllowUserInteraction(false);
	    				    ucon.setInstanceFollowRedirects(true);
	    				    ucon.setRequestMethod("GET");
	    				    ucon.connect();
    				        response = ucon.getResponseCode();
    				        // Responses other than 200 leave bitmap null.
    				        if (response == HttpURLConnection.HTTP_OK) {
    				        	in = ucon.getInputStream();
    				        	bitmap=BitmapFactory.decodeStream(in);
    				        	in.close();
    				        }
				      	} catch (Exception e) { e.printStackTrace(); }
						// with no image the entry gets an empty one, not the previous entry's
						img = new BitmapDrawable(bitmap);

						//l'oggetto "o" una volta creato viene inserito in coda alla lista detta "list".
						oggetto o = new oggetto(titoloVideo,img,videoLink);
						lista.add(o);
						testocompleto2="";
						// The next search starts at this entry's alt=, past its link and image.
						inizio=iFinImgLink;
					}
					// Set before sending, so the handler sees the load as finished.
					fine=true;
					notifyMessage("");
			    }
			    
			    private void notifyMessage(String string) {
			        Message msg = handler.obtainMessage();
			        Bundle b = new Bundle();
			        // The handler never reads this bundle, because the list travels as the
			        // message's obj.
			        b.putString("empty", string);
			        msg.setData(b);
			        msg.obj=lista;
			        handler.sendMessage(msg);
			    }
			}
	
}
