/*
 * Screen that runs a minutes-and-seconds countdown on the main thread and, three seconds after
 * opening, shows a dialog whose button posts an open-box request and moves to HomeActivity. The
 * countdown Runnable reschedules itself through handler; onDestroy removes it and stops the Volley
 * queue that openCabinetBox feeds. A background thread sleeps and then hands a message to
 * dialogHandler, which builds the dialog on the main thread.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdetix.angelapp.R;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class CollectStateActivity1 extends Activity
{

    private TextView mPhoneNum;
    private TextView mTime_min;
    private TextView mTime_s;
    private Handler handler;
    /**
     * Countdown starts at minute 4 with second 60; second is decremented before each display, so
     * the first tick shows 4分59秒.
     */
    private int second = 60;
    private int minute = 4;

    /**
     * Ticks once per second. From 59 down to 10 both labels are rewritten, from 9 to 1 only the
     * seconds label is rewritten with a leading zero, and at 0 it shows 00秒, lowers minute and
     * resets second to 60. At the end, minute 0 reaches second 0 and minute becomes -1; the next
     * tick makes second 59, fails the minute >= 0 test, shows 00秒 and does not repost, which ends
     * the loop.
     */
    Runnable runnable = new Runnable()
    {

        @Override
        public void run()
        {
            second--;
            if (minute >= 0)
            {
                // 每隔1000ms重复执行该runnable对象
                handler.postDelayed(this, 1000);
                if (second >= 10)
                {
                    mTime_min.setText(minute + "分");
                    mTime_s.setText(second + "秒");
                }
                else if (second > 0)
                {
                    mTime_s.setText("0" + second + "秒");
                }
                else
                {
                    mTime_min.setText(minute + "分");
                    mTime_s.setText("00秒");
                    // Minute is lowered only after the 00 frame is drawn, so that frame still
                    // shows the old minute: 4分00秒 comes before 3分59秒.
                    minute--;
                    second = 60;
                }
                Log.i("TAG", "================" + second);
            }
            else
            {
                mTime_s.setText("00秒");
            }
        }
    };

    private RequestQueue queue;

    private Handler dialogHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_state1);

        mTime_min = (TextView) findViewById(R.id.tv_minuteId_time);
        mTime_s = (TextView) findViewById(R.id.tv_secondId_time);
        mPhoneNum = (TextView) findViewById(R.id.tv_phoneId_collection);

        queue = Volley.newRequestQueue(this);

        // 启动定时器
        handler = new Handler();
        handler.postDelayed(runnable, 1000);

        // Created on the main thread inside onCreate, so handleMessage runs on the UI thread even
        // though the message comes from the worker thread below.
        dialogHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // The message arrives about three seconds after onCreate, when the user may
                // already have left, and a dialog should not be shown for an activity that is
                // finishing.
                if (isFinishing())
                {
                    return; // 已离开界面，不再弹出对话框
                }
                LayoutInflater inflater = CollectStateActivity1.this.getLayoutInflater();
                View view = inflater.inflate(R.layout.dialog_collect_open, null);
                ImageView btn_open = (ImageView) view.findViewById(R.id.btn_openId);
                Dialog dialog = new Dialog(CollectStateActivity1.this, R.style.dialog);
                dialog.setContentView(view);
                dialog.show();

                // The tap sends the open-box request and opens HomeActivity at once with a fixed
                // data string; the request's outcome arrives later as a toast and does not decide
                // the navigation.
                btn_open.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        openCabinetBox();

                        Intent intent = new Intent(CollectStateActivity1.this, HomeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("data", "客户揽件操作成功");
                        intent.putExtras(bundle);

                        startActivity(intent);

                    }
                });

            };
        };

        // Thread used only as a three-second delay; the Message has no what or payload, because
        // dialogHandler shows the dialog for any message.
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(3000);
                    Message message = new Message();
                    dialogHandler.sendMessage(message);

                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

            };
        }.start();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removing the callbacks stops the self-reposting countdown from touching this activity's
        // views once it is destroyed.
        handler.removeCallbacks(runnable);
        queue.stop();
    }

    /**
     * Has the View-argument signature that an android:onClick attribute needs. ACTION_CALL places
     * the call without showing the dialer and requires the CALL_PHONE permission.
     */
    public void click(View view)
    {
        switch (view.getId())
        {
        case R.id.layout_phoneId:
            String number = mPhoneNum.getText().toString().trim();
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));

            startActivity(intent);

            break;

        case R.id.btn_backHomeId:
            Intent intentback = new Intent(this, HomeActivity.class);
            startActivity(intentback);
            break;

        default:
            break;
        }
    }

    /**
     * Posts a form-encoded request with fixed cabinetCode, boxNum and cabinetType values from
     * getParams. The server's raw reply is shown in two toasts, and any Volley error shows a
     * generic one.
     */
    public void openCabinetBox()
    {

        String url = "http://203.0.113.10:8081/ourangel-box-mobile/wxedm/openCabinetBox.html";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String arg0)
                    {
                        Toast.makeText(CollectStateActivity1.this, arg0, Toast.LENGTH_SHORT).show();

                        Toast.makeText(CollectStateActivity1.this, "开箱成功" + arg0, Toast.LENGTH_LONG).show();

                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError arg0)
                    {
                        Toast.makeText(CollectStateActivity1.this, "程序异常", Toast.LENGTH_SHORT).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> map = new HashMap<String, String>();

                map.put("cabinetCode", "1000000005");
                map.put("boxNum", "3");
                map.put("cabinetType", "5");

                return map;

            }
        };
        queue.add(stringRequest);

    }

}
