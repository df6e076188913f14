/*
 * Screen that only inflates the collection_message layout, with no fields, handlers or logic of
 * its own.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.ixdetix.angelapp.R;

public class CollectiMessageActivity extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_message);
    }
	

}
