/*
 * Activity whose creation only calls the base class and sets no content view.
 */
package cn.ixdetix.angelapp;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
