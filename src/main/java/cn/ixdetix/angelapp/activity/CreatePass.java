/*
 * Form for choosing a transaction password. The two entries are checked for a match, emptiness, a
 * minimum length of 6 and the absence of Chinese characters. Only a password that passes every
 * check is handed to SecurityActivity in the password extra, after which this screen closes, and
 * each failed check shows its own long toast.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdetix.angelapp.R;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreatePass extends Activity
{

    private TextView mPayPass;
    private TextView mPayPassAgin;

    RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpass);

        mPayPass = (TextView) findViewById(R.id.et_newPassId_modifyPass);
        mPayPassAgin = (TextView) findViewById(R.id.et_newPassAgnId_modifyPass);
        mQueue = Volley.newRequestQueue(this);
    }

    public void click(View v)
    {
        switch (v.getId())
        {
        case R.id.iv_backId_modifyPass:
            finish();
            break;

        case R.id.iv_nextStepId_settingpass:

            setPayPass();
            
            break;

        default:
            break;
        }

    }

    // 密码中是否包含中文
    boolean bPasswordContainChinese(String carryNum)
    {
        // Tests one character at a time against the range U+4E00 to U+9FA5 and stops at the first
        // hit, so "ab中" matches at index 2; an empty string returns false.
        boolean isChinese = false;

        for (int i = 0; i < carryNum.length(); i++)
        {
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            String subString = carryNum.substring(i, i + 1);
            Matcher m = p.matcher(subString);
            if (m.matches())
            {
                isChinese = true;
                break;
            }
        }

        return isChinese;
    }
    
    private void setPayPass(){
        String mPayPassStr = mPayPass.getText().toString();
        String mPayPassAgainStr = mPayPassAgin.getText().toString();
        
        // Checks run in this order. An empty first field with a non-empty second one still gets
        // the enter-password message, and "12345" typed twice fails on length before its content
        // is looked at.
        if (mPayPassAgainStr.equals(mPayPassStr) && !mPayPassStr.equals(""))
        {
            if (mPayPassStr.length() < 6)
            {
                Toast.makeText(this, "请设置一个6位数以上的交易密码", Toast.LENGTH_LONG).show();
            }
            else if (bPasswordContainChinese(mPayPassStr))
            {
                Toast.makeText(this, "密码不能包含汉字", Toast.LENGTH_LONG).show();
            }
            else
            {
                Intent intent = new Intent(this, SecurityActivity.class);
                intent.putExtra("password", mPayPassStr);
                startActivity(intent);
                // Finishing here means going back from SecurityActivity skips this form.
                finish();
            }
        }
        else if (mPayPassStr.equals(""))
        {
            Toast.makeText(this, "请输入要设置的交易密码", Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(this, "两次交易密码不一致", Toast.LENGTH_LONG).show();
        }
    }

	
}
