package jalberio.namespace;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

// schermata "about" aperta dal menu: nome e versione dell'app
public class about extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
