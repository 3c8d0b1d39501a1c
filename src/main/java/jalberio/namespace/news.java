/*
 * Shows a scrolling list of news items read from an RSS feed. Each item appears as an image button
 * followed by a centred title, and tapping one opens the detail screen. onCreate stores the
 * activity in a static field and adds the fragment. The fragment's onCreateView starts a Parser
 * thread that downloads the feed, fetches each item's image and fills a list of oggetto records.
 * At the end the thread sets the shared fine flag and posts one message carrying that list, and
 * MyHandler on the UI thread turns each record into views; until fine is true the back key only
 * shows a wait message.
 */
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

public class news extends ActionBarActivity 
{
	/**
	 * Items of the most recent load. Each new Parser replaces it, and MyHandler reads it both to
	 * tell which load a message comes from and to build the views.
	 */
	private static LinkedList list;
	/**
	 * Set in onCreate and used by the handler and click listeners to find views and start
	 * activities, since neither is tied to an activity instance.
	 */
	private static Activity activity;
	/**
	 * True once a Parser has finished, whether or not its download worked. It is written by the
	 * worker thread and read on the UI thread for the back key and the progress bar.
	 */
	private static boolean fine=false;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		activity=this;
		// With a saved state the fragment manager restores the fragment itself, so adding one here
		// again would stack a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) 
		{
			case R.id.action_settings:
			return true;
			default:
			return super.onOptionsItemSelected(item);}
	}
	@Override
	public void onBackPressed()                                             
	{                                                                     
	    // The screen closes only after the Parser has set fine; before that the back key just
	    // shows a toast.
	    if(fine){finish();}
	    if(!fine){Toast.makeText(this, "attendere la fine del caricamento", Toast.LENGTH_LONG).show();}
	    
	    
	}
	
	public static class PlaceholderFragment extends Fragment {
		public PlaceholderFragment() {}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View layout=inflater.inflate(R.layout.fragment_news, container, false);
			// Reset here so a fresh load blocks the back key again until its own Parser finishes.
			fine=false;
			final Toast toast=Toast.makeText(getActivity().getApplicationContext(), "attendi il caricamento della pagina", Toast.LENGTH_LONG);
			toast.show();
			
			// The handler is created on the UI thread, so it binds to that thread's looper and
			// handleMessage runs where views may be touched.
			Handler handler = new MyHandler();
			Parser thr = new Parser(handler);
			thr.start();
			return layout;
	    }
	}
	private static class MyHandler extends Handler
	{
		public void handleMessage(Message msg) 
		{
			// a recreated screen starts a second load: the message of the earlier one is dropped
			if (msg.obj!=list) {return;}
			LinearLayout layout=(LinearLayout)activity. findViewById(R.id.LinearLayout01);  
			
			ProgressBar progressbar = (ProgressBar)activity.findViewById(R.id.progressBar1);
	    	
			// The list is complete when read here, because the Parser sends the message as the
			// last step of run.
			ListIterator lit = list.listIterator();
		 	while (lit.hasNext()==true)
	        {
	            final oggetto myobj = (oggetto)lit.next();
	            
	            
	            Button button = new Button(activity.getApplicationContext());
	            // Each button is 230 pixels tall with the item's image as background; an item
	            // whose image failed to load gets an empty drawable.
	            button.setHeight(230);
	            button.setBackgroundDrawable(myobj.img);                             
	            button.setOnClickListener(new View.OnClickListener() {public void onClick(View v) 
	            {
	            	// The extra keys must match what novita reads in its fragment: Bitmap,
	            	// newstitle and newsurl.
	            	Intent i = new Intent(activity.getApplicationContext(), novita.class);
	            	// The cast holds because Parser wraps every image in a BitmapDrawable; the
	            	// bitmap inside is null when the download failed.
	            	Bitmap bitmap = ((BitmapDrawable) myobj.img).getBitmap();
	            	i.putExtra("Bitmap", bitmap);
	            	i.putExtra("newstitle", myobj.titoloNews);
	            	i.putExtra("newsurl", myobj.linkNews);
	            	activity.startActivity(i);
	            }});
	            
	            layout.addView(button);
	            
	            
	            TextView titolo = new TextView(activity.getApplicationContext());
	            titolo.setText(myobj.titoloNews);
	            titolo.setPadding(0, 0, 0, 50);
			    titolo.setGravity(Gravity.CENTER_HORIZONTAL);
			    titolo.setTextColor(Color.BLACK);
			    layout.addView(titolo);
	            
	            
	        }
		 	// fine is set before the message is sent, so it is true here and the spinner is hidden
		 	// once the list is drawn.
		 	if (fine==true)
		 	{
		 		progressbar.setVisibility(View.GONE);
		 	}
		}
	}
	/**
	 * Worker thread that does all network work off the UI thread. It shares its results only
	 * through lista and the final message.
	 */
	static class Parser extends Thread
	{
		URL url = null;
		InputStream in=null;
		HttpURLConnection ucon=null;
		int response=-1;
		Bitmap bitmap=null;
		String testocompleto="";
		String str;
		String imgLink;
		Drawable img;
		String titoloNews;
		String newsLink;
		private Handler handler;
		// made on the UI thread as the load starts, so list is always the latest load's
		LinkedList lista=list=new LinkedList();
		public Parser(Handler h)
		{
			this.handler=h;
		}
	    public void run()
	    {
	    	try {
        	    url = new URL("http://www.mariadefilippi.mediaset.it/rss/amici/news.xml");
        	    ucon = (HttpURLConnection) url.openConnection();
        	    ucon.setDoInput(true);ucon.setDoOutput(false);
        	    ucon.setRequestProperty("User-agent", "Mozilla/5.0 (Windows; U; Windows NT 6.0; it; rv:1.9.2.16) Gecko/20110319 Firefox/3.6.16");
        	    ucon.setRequestMethod("GET");
        	    // readLine drops line breaks, so the feed is joined into one string without
        	    // separators. A failed download leaves testocompleto empty, and the parse loop
        	    // then ends at once with an empty list.
        	    BufferedReader in = new BufferedReader(new InputStreamReader(ucon.getInputStream()));
        		while((str = in.readLine()) != null)
        		{
        		      testocompleto=testocompleto + str;
        		}
        		
        		in.close();
        		
        	} catch (Exception e) {
        	    e.printStackTrace();
        	}
        	
        	int inizio=0;
        	
        	while(true)
        	{
        		
        		// Each marker is searched from where the one before it was found, so inside an
        		// item they must come in this order: title, link, enclosure.
        		int iInizTitolo=testocompleto.indexOf("<item><title><![CDATA[", inizio);
        		int iFinTitolo=testocompleto.indexOf("]]></title><description>", iInizTitolo);
        		int iInizNewsLink=testocompleto.indexOf("<link>", iFinTitolo);
        		int iFinNewsLink=testocompleto.indexOf("</link>", iInizNewsLink);
        		int iInizImgLink=testocompleto.indexOf("<enclosure url=", iFinNewsLink);
        		int iFinImgLink=testocompleto.indexOf(" length=", iInizImgLink);
        		
        		// Stops at the first missing title, link or enclosure start; an empty feed still
        		// ends in one message with an empty list.
        		if (iInizTitolo==-1||iInizNewsLink==-1||iInizImgLink==-1)
        		{
        			break;
        		}
        		titoloNews=testocompleto.substring(iInizTitolo+"<item><title><![CDATA[".length(), iFinTitolo);
        		newsLink=testocompleto.substring(iInizNewsLink+"<link>".length(), iFinNewsLink);
        		// The extra +1 and -1 drop the quotes around the address: for <enclosure
        		// url="p.jpg" length= the result is p.jpg.
        		imgLink=testocompleto.substring(iInizImgLink+"<enclosure url=".length()+1, iFinImgLink-1);
        		bitmap=null;
        		try {
            	    url = new URL(imgLink);
            	    ucon = (HttpURLConnection)url.openConnection();
            	    ucon.setAllowUserInteraction(false);
            	    // Redirects are followed, and only an HTTP 200 answer is decoded; any other
            	    // code or an exception leaves bitmap null.
            	    ucon.setInstanceFollowRedirects(true);
            	    ucon.setRequestMethod("GET");
            	    ucon.connect();
            	    response = ucon.getResponseCode();
            	    if (response == HttpURLConnection.HTTP_OK) 
            	    {
            	    	in = ucon.getInputStream();
            	    	bitmap = BitmapFactory.decodeStream(in);
            	    	in.close();
            	    }
            	} catch (Exception e) {
            	    e.printStackTrace();
            	}
        		// with no image the item gets an empty one, not the previous item's
        		img= new BitmapDrawable(bitmap);
        		lista.add(new oggetto(titoloNews, img, newsLink));
        		
        		// The next search starts at this item's length marker, after its title and link,
        		// so no item is read twice.
        		inizio=iFinImgLink;
        	}
        	// Set before the message is posted so the handler sees the load as complete.
        	fine=true;
			notifyMessage("");
		}
		private void notifyMessage(String msg) 
		{
	        Message mess = handler.obtainMessage();
	        Bundle b = new Bundle();
	        // The handler never reads this bundle; it recognises the message only by obj.
	        b.putString("empty", msg);
	        mess.setData(b);
	        mess.obj=lista;
	        handler.sendMessage(mess);
	    }
	}
	/**
	 * One feed item: title, image drawable and article link, which the click listener copies into
	 * the intent for novita.
	 */
	static class oggetto
	{
		String titoloNews;
		Drawable img;
		String linkNews;
		oggetto(String titoloNews, Drawable img, String linkNews)
		{
			this.titoloNews=titoloNews;
	    	this.img=img;
	    	this.linkNews=linkNews;
	    }
	}	
	
}
