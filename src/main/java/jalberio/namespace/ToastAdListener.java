package jalberio.namespace;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class ToastAdListener extends AdListener {
	
	private Context mContext;
	
	public ToastAdListener(Context context) {
		this.mContext = context;
		
	}

	@Override
	public void onAdClosed() {
		
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {

		// nessuna azione per i singoli errori
	    switch (errorCode) {
	      case AdRequest.ERROR_CODE_INTERNAL_ERROR:
	        break;
	      case AdRequest.ERROR_CODE_INVALID_REQUEST:
	        break;
	      case AdRequest.ERROR_CODE_NETWORK_ERROR:
	        break;
	      case AdRequest.ERROR_CODE_NO_FILL:
	        break;
	    }

	  }

	@Override
	public void onAdLeftApplication() {
		
	}

	@Override
	public void onAdOpened() {
		
	}

	@Override
	public void onAdLoaded() {
		
	}
}
