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

public class insegnanti extends ActionBarActivity {

	private static boolean fine = false;
	private static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insegnanti);
		
		activity = this;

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
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// si può uscire solo a caricamento terminato
	@Override
	public void onBackPressed() {
		if (fine) {
			finish();
		}
		if (!fine) {
			Toast.makeText(this, "attendere la fine del caricamento", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_protagonisti,
					container, false);
			
			fine = false;
			
			Toast.makeText(getActivity().getApplicationContext(), "attendi il caricamento della pagina", Toast.LENGTH_LONG).show();
			
			Handler handler = new MyHandler();
			
			//creo e lancio un thread esterno
			
			Parser thr = new Parser(handler);
			thr.start();
			
			return rootView;
		}
	}
	
	private static LinkedList list;
	
	
	static class oggetto
	{
		Drawable img;
		String titoloNews;
		String linkNews;
		
		oggetto( String titolo, Drawable immagine, String link )
		{
			titoloNews = titolo;
			img = immagine;
			linkNews = link;
		}
	}
	
	static class Parser extends Thread
	{
		String titoloNews;
		String newsLink;
		String imgLink;
		
		Drawable img;
		
		private Handler handler;
		String line;
		String testocompleto = "";
		
		// made on the UI thread as the load starts, so list is always the latest load's
		LinkedList lista = list = new LinkedList();
		
		URL url = null;
		HttpURLConnection ucon = null;
		
		Bitmap bitmap = null;
	    InputStream in = null;         
	    int response = -1;
		
		public Parser( Handler h  )
		{		
			handler = h;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run()
		{
			try    	
			{ 			
				url = new URL("http://www.mariadefilippi.mediaset.it/rss/amici/insegnanti/professori.xml");

				ucon = (HttpURLConnection) url.openConnection();
				ucon.setDoInput(true);
				ucon.setDoOutput(false);
				
				ucon.setRequestProperty("User-agent",
						"Mozilla/5.0 (Windows; U; Windows NT 6.0; it; rv:1.9.2.16) Gecko/20110319 Firefox/3.6.16");
				ucon.setRequestMethod("GET");
				
				
				// now get the response data
				BufferedReader   in = new BufferedReader( new InputStreamReader(ucon.getInputStream()));
				
				while((line=in.readLine())!=null) 
					{testocompleto += line;}; 
				in.close();
				
			} catch (Exception e) { e.printStackTrace(); }			
			
			// per ogni item del feed estrae titolo, link all'immagine e link alla pagina
			int i,j,k,l,m,n;
			int p = 0; // da dove comincio
			
			while ( true ) //se qualcosa non si riferisce evita che scoppi l'app ma termina il ciclo
			{
				i = testocompleto.indexOf( "<item><title>" ,p );
				j = testocompleto.indexOf( "</title>", i );
				k = testocompleto.indexOf( "<enclosure url=", j );
				l = testocompleto.indexOf( " length=", k );
				m = testocompleto.indexOf( "source url=" , l );
				n = testocompleto.indexOf( ">" ,m);
				
				if ( i == -1 || m == -1 || k == -1) 
					{ break; }; // "forzata uscita dal while"
				
				titoloNews = testocompleto.substring("<item><title>".length()+i,j);
				newsLink = testocompleto.substring("source url=".length()+m+1,n-1);
				imgLink = testocompleto.substring("<enclosure url=".length()+k+1,l-1);
				
				
				bitmap = null;
				try
				{
					url = new URL(imgLink);
					ucon = (HttpURLConnection) url.openConnection();
					            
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
				catch (Exception e) { e.printStackTrace(); }
				
				// with no image the item gets an empty one, not the previous item's
				img = new BitmapDrawable(bitmap);
				lista.add( new oggetto(titoloNews,img,newsLink) );
				
				p = l;
			}
			
			fine = true;
			notifyMessage( "" );
		}
		
		
		private void notifyMessage( String empty)
		{
			Message msg = handler.obtainMessage();

			Bundle b = new Bundle();
			b.putString( "empty", empty );

			msg.setData(b);
			msg.obj = lista;
			handler.sendMessage(msg);
		}
	
	}

	private static class MyHandler extends Handler
	{
		@Override 
		public void handleMessage(Message msg)
		{
				// a recreated screen starts a second load: the message of the earlier one is dropped
				if ( msg.obj != list )
					{ return; }
				LinearLayout layout = (LinearLayout) activity.findViewById(R.id.LinearLayout01);
				ProgressBar progressbar = (ProgressBar) activity.findViewById(R.id.progressBar1);
				
				ListIterator lit = list.listIterator();
				
				while( lit.hasNext() )
				{
					final oggetto obj = (oggetto) lit.next();
					
					Button button = new Button(activity.getApplicationContext());
					button.setHeight(230);
					button.setBackgroundDrawable(obj.img);
					
					button.setOnClickListener( new android.view.View.OnClickListener() 
		    			{ 
		    				public void onClick( View v ) 
		    				{ 
		    					Intent i = new Intent(activity.getApplicationContext(), insegnante.class);
		    					Bitmap bitmap = ((BitmapDrawable)obj.img).getBitmap();
		    			        i.putExtra("Bitmap", bitmap);
		    			        i.putExtra("insegnantenome", obj.titoloNews );
		    					i.putExtra("insegnanteurl", obj.linkNews);
		    					activity.startActivity(i);
		    				}
		    			}
	    			);
					
	    			layout.addView(button);
	    			
	    			
	    			TextView titolo = new TextView(activity.getApplicationContext());
	    			titolo.setText(obj.titoloNews);
	    			titolo.setPadding(0, 0, 0, 50);
	    			titolo.setGravity(Gravity.CENTER_HORIZONTAL);
	    			titolo.setTextColor(Color.BLACK);
	    			layout.addView(titolo);
				}

	    			if ( fine )
	    			{
	    				progressbar.setVisibility( View.GONE ); //4 correnponde ad INVISIBLE, 8 GONE
	    			}
	    			 
			
		}
	}

}
