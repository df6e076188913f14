/*
 * Screen showing the activity_celloction layout; its click handler opens CollectiMessageActivity
 * when the collect-message row is tapped.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.ixdetix.angelapp.R;

/**
 * 客户揽件
 * 
 */
public class CollectionActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celloction);
    }

    /**
     * Public and taking one View, the signature an android:onClick layout attribute needs; ids
     * other than layout_collectMessageId are ignored.
     */
    public void click(View view)
    {
        switch (view.getId())
        {
        case R.id.layout_collectMessageId:
            Intent intent = new Intent(this, CollectiMessageActivity.class);
            startActivity(intent);
            break;

        default:
            break;
        }
    }

}
