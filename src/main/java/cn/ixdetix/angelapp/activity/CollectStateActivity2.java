/*
 * Screen that only shows the activity_collect_state2 layout, with no handlers, state or network
 * calls.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.ixdetix.angelapp.R;

public class CollectStateActivity2  extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_state2);
    }
}
