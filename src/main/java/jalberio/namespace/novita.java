/*
 * Shows one news article: the title and image passed in the intent, then the article text
 * downloaded from the item's page. The fragment puts the extras into views and stores the page
 * address in a static field, then starts a Parser thread. That thread fetches the page, cuts out
 * the article markup and posts it to MyHandler, which renders it into a text view. The shared fine
 * flag holds the back key and the progress bar until the text has arrived.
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

public class novita extends ActionBarActivity 
{
	private static boolean fine=false;
	private static Activity activity;
	/**
	 * Written by the fragment before the Parser starts and read in run; the page address reaches
	 * the worker this way.
	 */
	private static String newsurl;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_novita);
		activity=this;
		// With a saved state the fragment manager restores the fragment, so a new one is added
		// only on first creation.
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
	   // Back only closes the screen after the Parser has finished; before that it shows a wait
	   // toast.
	   if(fine){finish();}
	    if(!fine){Toast.makeText(this, "attendere la fine del caricamento", Toast.LENGTH_LONG).show();}
	    
	}

	public static class PlaceholderFragment extends Fragment {
		public PlaceholderFragment() {}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View layout=inflater.inflate(R.layout.fragment_novita, container, false);
			fine=false;
			// Any failure while reading the extras, such as a missing bundle, shows a short error
			// toast. The load still starts with whatever newsurl holds.
			try
			{
				Bundle extras = activity.getIntent().getExtras();
				Bitmap bmp = (Bitmap) extras.get("Bitmap");
				String newstitle = (String) extras.get("newstitle");
				newsurl = (String) extras.get("newsurl");
				ImageView image = (ImageView) layout.findViewById(R.id.imageView);
		    	image.setImageBitmap(bmp);
		    	TextView txtview1 = (TextView)layout.findViewById(R.id.textView1);
		    	txtview1.setText(newstitle);
			}
			catch(Exception e)
			{
				Toast.makeText(activity.getApplicationContext(), "err", Toast.LENGTH_LONG).show();
			}
			Toast.makeText(activity.getApplicationContext(), "attendi il caricamento della pagina", Toast.LENGTH_LONG).show();
			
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
			Bundle bundle = msg.getData();

	        // Only messages with the notizia key update the screen; Parser always sends one, empty
	        // when no article was found.
	        if(bundle.containsKey("notizia"))
	        {
	        	String notizia= bundle.getString("notizia");
	        	TextView txtview2 = (TextView)activity.findViewById(R.id.textView2);
	        	// Html.fromHtml turns the extracted markup into styled text for the view.
	        	txtview2.setText(Html.fromHtml(notizia));
	        	ProgressBar progressbar=(ProgressBar) activity.findViewById(R.id.progressBar1);
    		 	if (fine==true)
    		 	{
    		 		progressbar.setVisibility(View.GONE);
    		 	}
	        }
		}
	}
	
	static class Parser extends Thread
	{
		URL url = null;
		HttpURLConnection ucon=null;
		String testocompleto="";
		String str;
		private Handler handler;
		public Parser(Handler h)
		{
			this.handler=h;
		}
		public void run()
	    {
	    	try {
        	    // With no address or a failed request the exception is printed, testocompleto
        	    // stays empty and an empty text is posted.
        	    url = new URL(newsurl);
        	    ucon = (HttpURLConnection) url.openConnection();
        	    ucon.setDoInput(true);ucon.setDoOutput(false);
        	    ucon.setRequestProperty("User-agent", "Mozilla/5.0 (Windows; U; Windows NT 6.0; it; rv:1.9.2.16) Gecko/20110319 Firefox/3.6.16");
        	    ucon.setRequestMethod("GET");
        	    BufferedReader in = new BufferedReader(new InputStreamReader(ucon.getInputStream()));
        		while((str = in.readLine()) != null)
        		{
        		      testocompleto=testocompleto + str;
        		  }
        		
        		in.close();
        		
        	} catch (Exception e) {
        	    e.printStackTrace();
        	}
			// Only the first occurrence of each marker is used, and both are searched from the
			// start of the page.
			int i=testocompleto.indexOf("dotted");
			int j=testocompleto.indexOf("</article>");
			// a page that failed or lacks the article shows no text
			testocompleto=(i==-1||j==-1)?"":testocompleto.substring(i+14,j);
			// Every occurrence is replaced, also in plain text, so image tags and link targets
			// become div, and fromHtml shows neither pictures nor links.
			testocompleto=testocompleto.replace("img", "div");
			testocompleto=testocompleto.replace("href", "div");
			// Set before posting so the handler hides the spinner when it shows the text.
			fine=true;
			notifyMessage(testocompleto);
		}
		private void notifyMessage(String msg) 
		{
	        Message mess = handler.obtainMessage();
	        Bundle b = new Bundle();
	        // The key must match the one MyHandler checks.
	        b.putString("notizia", msg);
	        mess.setData(b);
	        handler.sendMessage(mess);
	    }
	}
	
}
