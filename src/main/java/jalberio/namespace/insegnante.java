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

public class insegnante extends ActionBarActivity {

	private static boolean fine = false;
	private static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insegnante);
		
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
			View rootView = inflater.inflate(R.layout.fragment_insegnante,
					container, false);
			
			fine = false;
			
			Bitmap bmp = null;
			String insegnantenome = "";
			
			try {
				
				Bundle extras = getActivity().getIntent().getExtras();
			    bmp = (Bitmap) extras.get("Bitmap");
			    insegnantenome = (String) extras.get("insegnantenome");
			    insegnanteurl = (String) extras.get("insegnanteurl");
			    
			    //ed adesso come popolo la mia view
			    
			    ImageView image = (ImageView) rootView.findViewById(R.id.imageView);
			    image.setImageBitmap(bmp);
			    
			    TextView txtview1 = (TextView) rootView.findViewById(R.id.textView1);
				txtview1.setText(insegnantenome);
				
			}
			catch(Exception e)
			{
				Toast.makeText(getActivity().getApplicationContext(), "err", Toast.LENGTH_LONG).show();;
			}
			
			Toast.makeText(getActivity().getApplicationContext(), "attendi il caricamento della pagina", Toast.LENGTH_LONG).show();
			
			Handler handler = new MyHandler();
			
			//creo e lancio un thread esterno
			
			Parser thr = new Parser(handler);
			thr.start();
			
			return rootView;
		}
	}
	
	private static String insegnanteurl;
	
	static class Parser extends Thread
	{		
		private Handler handler;
		String line;
		String testocompleto = "";
		
		URL url = null;
		HttpURLConnection ucon = null;
		
		public Parser( Handler h  )
		{		
			handler = h;
		}

		@Override
		public void run()
		{
			try    	
			{ 			
				url = new URL(insegnanteurl);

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
			
			// estrae la descrizione dal blocco CDATA
			int i,j;
			
			i = testocompleto.indexOf( "<txbDescrizione><![CDATA[" );
			j = testocompleto.indexOf( "]]", i );
			
			// a page that failed or lacks the description shows no text
			testocompleto = ( i == -1 || j == -1 ) ? "" : testocompleto.substring("<txbDescrizione><![CDATA[".length()+i,j);
			
			testocompleto = testocompleto.replace("img","div");
			
			testocompleto = testocompleto.replace("href","div");
			
			fine = true;
			
			notifyMessage( testocompleto );
		}
		
		
		private void notifyMessage( String testo)
		{
			Message msg = handler.obtainMessage();

			Bundle b = new Bundle();
			b.putString( "protagonista", testo );

			msg.setData(b);
			handler.sendMessage(msg);
		}
	
	}

	private static class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			
			if ( bundle.containsKey("protagonista"))
			{
				String protagonista = bundle.getString("protagonista");

				TextView txtview2 = (TextView) activity.findViewById(R.id.textView2);
				txtview2.setText(Html.fromHtml(protagonista));

				ProgressBar progressbar = (ProgressBar) activity.findViewById(R.id.progressBar1);
				if ( fine )
				{
					progressbar.setVisibility(View.GONE); //4 correnponde ad INVISIBLE, 8 GONE
				}
			}
		}
	}

}
