package jalberio.namespace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AmiciActivity extends ActionBarActivity {
	
	private static AdView mAdView;
	private class adb extends AsyncTask<String, Integer, Integer> {
		protected Integer doInBackground(String... db_url ) {
			db(db_url[0]);
			return 1;
		}
	}
	
	private static Activity activity;
	private static boolean connected;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);	
		
		ConnectivityManager connec = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connec.getActiveNetworkInfo();
		if (info!=null)
		{
			if ((info.isConnected())) 
				{connected=true;}
			else 
				{connected=false;Toast.makeText(getApplicationContext(), "Devi essere connesso per poter utilizzare l'app.", Toast.LENGTH_LONG).show();}	
		}
		else
		{
			connected=false;Toast.makeText(getApplicationContext(), "Devi essere connesso per poter utilizzare l'app.", Toast.LENGTH_LONG).show();
		};
		
		if (connected)
		{
			// invia al server i dati del dispositivo in background
			new adb().execute("http://www.app-service.example/amici/service.php?");
		};
		
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			.add(R.id.container, new PlaceholderFragment())
			.commit();
		}
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.amici, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
		switch (item.getItemId()) {
		
		case R.id.about_button:
			
			Intent i = new Intent(getApplicationContext(), about.class);
			startActivity(i);
			break;
			
		case R.id.vota:
			
			Intent ipvota = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jalberio.namespace"));
			startActivity(ipvota);
			break;

		
		default: 
			
			break;
			
		}
	    

	    return super.onOptionsItemSelected(item);
	}
	
	
	//questo oggetto contiene il codice di navigazione ad interfaccia grafica del primo livello dell'app
	public static class PlaceholderFragment extends Fragment {

		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	View v = inflater.inflate(R.layout.fragment_main, container, false);
	    	
	    	mAdView = (AdView) v.findViewById(R.id.adView);
    		mAdView.setAdListener(new ToastAdListener(activity));
    		
    	    // Create an ad request.
    		AdRequest adRequest = new AdRequest.Builder().build();
    	    // Start loading the ad in the background.
    	    mAdView.loadAd(adRequest);
	    	
	        
	        Button news = null; if (v!=null) news = (Button) v.findViewById(R.id.news);
	        if (news!=null) news.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity().getApplicationContext(), news.class);
					startActivity(i);
				}
	        });
	        
	        Button protagonisti = null; if (v!=null) protagonisti = (Button) v.findViewById(R.id.protagonisti);
	        if (protagonisti!=null) protagonisti.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity().getApplicationContext(), protagonisti.class);
					startActivity(i);
				}
	        });
	        
	        Button insegnanti = null; if (v!=null) insegnanti = (Button) v.findViewById(R.id.insegnanti);
	        if (insegnanti!=null) insegnanti.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity().getApplicationContext(), insegnanti.class);
					startActivity(i);
				}
	        });
	        
	        Button professionisti = null; if (v!=null) professionisti = (Button) v.findViewById(R.id.professionisti);
	        if (professionisti!=null) professionisti.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity().getApplicationContext(), professionisti.class);
					startActivity(i);
				}
	        });
	        
	        Button video = null; if (v!=null) video = (Button) v.findViewById(R.id.video);
	        if (video!=null) video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity().getApplicationContext(), video.class);
					startActivity(i);
				}
	        });
	        
	        Button video_rt = null; if (v!=null) video_rt = (Button) v.findViewById(R.id.video_rt);
	        if (video_rt!=null) video_rt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity().getApplicationContext(), video_rt.class);
					startActivity(i);
				}
	        });
	        
	        
	        
	        return v;
	      }    

		
	}
	
	public String genera_contenuto()
	{
		String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		String version = "3.6";
		String os_version = android.os.Build.VERSION.RELEASE;
		String model = android.os.Build.MODEL;
		String paid = "false";
		
		String contenuto = "ID="+android_id+"&VERSION="+version+"&OSVERSION="+os_version+"&MODEL="+model+"&PAID="+paid+"&PWD=PASSWORD_PLACEHOLDER";
		
		return contenuto;
	};
	
	public void db(String url_db) {
	 
		try {
				
		            URL url = new URL(url_db);
		            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
		            ucon.setRequestMethod("POST");
		            ucon.setDoInput(true);
		            ucon.setDoOutput(true);
		            
		            ucon.setRequestProperty("User-agent", "Mozilla/5.0 (Windows; U; Windows NT 6.0; it; rv:1.9.2.16) Gecko/20110319 Firefox/3.6.16");
		            
		            
		            String content = genera_contenuto();
		            
		            ucon.getOutputStream().write(content.getBytes());
		            ucon.getOutputStream().flush();
		            ucon.connect();
		            
		            BufferedReader rd = new BufferedReader(new InputStreamReader(ucon.getInputStream())); 
		            rd.close();
		        }
		        
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		        
		
	}
	
	@Override
	protected void onPause() {
		mAdView.pause();
		super.onPause();
	}

	/** Called when returning to the activity */
	@Override
	protected void onResume() {
		super.onResume();
		mAdView.resume();
	}

	/** Called before the activity is destroyed */
	@Override
	protected void onDestroy() {
		mAdView.destroy();
		super.onDestroy();
	}
	
	

}
