/*
 * Decides once per launch whether to show a three-page swipe guide, using a flag kept in
 * SharedPreferences. If the flag is already stored, the activity goes straight to SplashScreen and
 * finishes. Otherwise bNeedGuide stores the flag at once, so the guide appears only on the first
 * launch until the preferences are cleared. initView inflates the pages, fills them with
 * downsampled bitmaps and hands them to ImageAdapter. The start button in click leads on to
 * SplashScreen.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixdetix.angelapp.AppManager;
import cn.ixdetix.angelapp.R;
import cn.ixdetix.angelapp.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

    List<View> mGuideView;
    /**
     * Index of the last selected page, updated by onPageSelected and starting at 0.
     */
    private int mCurrentPage = 0;

    // 定义的播放引导页是否显示的变量名
    private String mPackageName = "cn.ixdetix.activity.GuideAcitivity";

    private LayoutInflater layoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens before the branch, so it also covers launches that finish at once.
        AppManager.addActivity(this);

        if (bNeedGuide()) {
            setContentView(R.layout.activity_guide);
            initView();
        } else {
            // finish removes this activity, so Back from the splash screen does not return to an
            // empty guide.
            Intent intent = new Intent(GuideActivity.this, SplashScreen.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 判断是否需要播放引导页
     */
    private boolean bNeedGuide() {
        // mPackageName is both the key and the expected value, so the guide is needed when the key
        // is missing or holds any other string.
        boolean bNeed = false;

        // 从string中获取引导信息存放目录名称
        String infoName = getResources().getString(R.string.str_guideInfo);

        SharedPreferences sharedPreferences = getSharedPreferences(infoName,
                Activity.MODE_PRIVATE);

        // 如果没有在名叫infoName的文件中没有找到该键值，或在此处不相等则显示引导信息
        if (!sharedPreferences.contains(mPackageName)
                || !(sharedPreferences.getString(mPackageName, "")
                .equals(mPackageName))) {
            bNeed = true;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(mPackageName, mPackageName);
            // commit writes synchronously, so the flag is on disk before the guide is shown and
            // the next launch skips it.
            editor.commit();
        }
        return bNeed;
    }

    /**
     * 初始化控件
     */
    private void initView() {

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guideView_guide);

        // Pages appear in the order they are added below: page 1, page 2, then the frame-based
        // page 3.
        mGuideView = new ArrayList<View>();

        layoutInflater = LayoutInflater.from(this);

        // 动态加载布局
        LinearLayout linearLayout1 = (LinearLayout) layoutInflater.inflate(
                R.layout.guide_page1, null);

        LinearLayout linearLayout2 = (LinearLayout) layoutInflater.inflate(
                R.layout.guide_page2, null);

        FrameLayout frameLayout = (FrameLayout) layoutInflater.inflate(
                R.layout.guide_page3, null);

        // 实例化几个不同的ImageView，以便加载图片

        ImageView mImgGuide1 = (ImageView) linearLayout1
                .findViewById(R.id.iv_Img1Id_guide);
        ImageView mImgGuide2 = (ImageView) linearLayout2.findViewById(R.id.iv_Img2Id_guide);
        ImageView mImgGuide3 = (ImageView) frameLayout.findViewById(R.id.iv_Img3Id_guide);

        // 压缩加载图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置图片格式
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // RGB_565 uses 2 bytes per pixel instead of 4, and dithering smooths the colour banding
        // this causes.
        options.inDither = true;
        // A sample size of 2 halves each side, so a 1080x1920 image decodes to 540x960, about 1 MB
        // at 2 bytes per pixel.
        options.inSampleSize = 2;
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(),
                R.drawable.guidepage1, options);
        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),
                R.drawable.guidepage2, options);
        Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(),
                R.drawable.guidepage3, options);

        // 给ImageView填充图片
        mImgGuide1.setImageBitmap(bitmap1);
        mImgGuide2.setImageBitmap(bitmap2);
        mImgGuide3.setImageBitmap(bitmap3);
        // 添加每一页的布局
        mGuideView.add(linearLayout1);
        mGuideView.add(linearLayout2);
        mGuideView.add(frameLayout);

        // 得到适配器
        ImageAdapter mImageAdapter = new ImageAdapter(mGuideView, null);

        viewPager.setAdapter(mImageAdapter);

        // 设置监听
        viewPager.setOnPageChangeListener(GuideActivity.this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;

    }

    public void click(View view) {

        // Only the start button is handled; any other view id passed here does nothing.
        switch (view.getId()) {

            case R.id.bt_startNowId_guide:
                startActivity(new Intent(GuideActivity.this,
                        SplashScreen.class));
                // Finishing keeps the guide out of the back stack.
                finish();
                break;

        }

    }
}
