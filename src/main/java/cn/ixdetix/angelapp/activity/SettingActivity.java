/*
 * Settings screen that routes taps to other screens, logs the user out, and runs a self-update. An
 * update check fetches JSON with Volley, compares the version embedded in the returned APK file
 * name with the installed versionName, and posts the result to a Handler built in onCreate.
 * Accepting the notice opens a progress dialog and starts a worker thread that downloads the APK
 * to external storage. That thread reports progress, completion or failure back through the same
 * Handler. The worker reads the response kept in the static mJsonObject, so a successful check
 * must come before any download. The installer opens only if the file's package name and
 * signatures match this app.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.ixdetix.angelapp.AppManager;
import cn.ixdetix.angelapp.R;
import cn.ixdetix.angelapp.util.MyApplication;
import cn.ixdetix.angelapp.util.SaveData;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 * <p/>
 * 1.点击查看关于我们
 * 2.点击退出登录
 */
public class SettingActivity extends Activity {


    private RequestQueue mQueue;
    /**
     * Last successful update-check response; prepareUpdate reads the download URL from its data
     * object. Being static, it outlives this activity instance.
     */
    private static JSONObject mJsonObject;
    /**
     * Message codes for mHandler: the worker thread posts DOWN_OVER, DOWN_UPDATE and DOWN_FAIL,
     * while the update check posts HAS_NEWER_SOFTWARE or BE_NEWER_SOFTWARE.
     */
    private static final int DOWN_OVER = 1;
    private static final int DOWN_UPDATE = 2;
    private static final int HAS_NEWER_SOFTWARE = 3;
    private static final int BE_NEWER_SOFTWARE = 4;
    private static final int DOWN_FAIL = 5;
    private Handler mHandler;

    private String updateMsg = "有最新的软件包哦，亲快下载吧~";

    private Dialog noticeDialog;//更新提示框

    private Dialog downloadDialog;

    private ProgressBar mProgress;

    /**
     * Full path of the APK being downloaded, set by the worker thread before it writes and read by
     * DOWN_OVER to pass to installApk.
     */
    private String newFileName;

    /* 是否取消更新 */
    private volatile boolean interceptFlag = false;

    /* 记录进度条数量 */
    private int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.addActivity(this);
        setContentView(R.layout.activity_setting);
        mQueue = Volley.newRequestQueue(this);
        // Created in onCreate, so its callbacks run on the main thread; the download thread only
        // sends what codes and shares state through the progress and newFileName fields.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWN_OVER:
                        //下载完成后提示安装新的软件
                        downloadDialog.dismiss();
                        // Reached only after a read loop that ended without error or cancel;
                        // installApk checks the signature before launching the installer.
                        installApk(newFileName);
                        Log.e("updateSoftware", "更新完成");
                        break;
                    case DOWN_UPDATE:
                        Log.e("progress", String.valueOf(progress));
                        // progress is an int percent written by the worker; each DOWN_UPDATE shows
                        // the latest value, so messages handled late can show the same number more
                        // than once.
                        mProgress.setProgress(progress);

                        break;
                    case HAS_NEWER_SOFTWARE:
                        showNoticeDialog();
                        break;
                    case BE_NEWER_SOFTWARE:
                        Toast.makeText(SettingActivity.this, "您当前软件版本已经是最新版本", Toast.LENGTH_LONG).show();
                        break;
                    case DOWN_FAIL:
                        // Cancel never arrives here: the dialog's cancel button dismisses the
                        // dialog itself and the worker only logs.
                        downloadDialog.dismiss();
                        Toast.makeText(SettingActivity.this, "下载失败，请稍后重试", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    //点击事件
    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_backId_setting:
                finish();
                break;
            case R.id.layout_aboutusId_setting:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.layout_shareId_setting:
                startActivity(new Intent(this, ShareToActivity.class));
                break;
            case R.id.layout_updateId_setting:
                hasNewerSoftware();
                break;
            case R.id.layout_modifyPassId_setting://修改支付密码
                // 1 means a payment password exists, so it is modified; 0 means none exists, so
                // one is created; any other value does nothing.
                int result= ((MyApplication) getApplication()).getHavePaypassword();
                if (result==1) {
                    startActivity(new Intent(this, ModifyPassActivity.class));
                }else if (result==0){
                    startActivity(new Intent(this, CreatePass.class));
                }

                break;
            case R.id.layout_quitId_setting:
                SaveData.setLogin(SettingActivity.this, false);
                AppManager.finishAllActivity();  // 退出所有的Activity
                startActivity(new Intent(this, LoginActivity.class));
                break;
            default:
                Log.i("TAG", "undefined click event in settingActivity");
                break;
        }
    }

    /**
     * 下载apk文件
     */
    private void prepareUpdate() {
        //启动新线程去下载apk，同时把进度显示在进度条上，如果进度显示100%了就下载结束。
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    // Reads the URL from the response cached by hasNewerSoftware, so that check
                    // must have succeeded before this thread starts.
                    url = mJsonObject.getJSONObject("data").getString("updateSoftwareUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // APKs go into a MyDownload folder at the external storage root; mkdir creates
                // only that single level.
                String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "MyDownload" + "/";
                File apkPath = new File(saveDir);
                if (!apkPath.exists())
                    apkPath.mkdir();
                // The file name is the URL's last path segment, e.g. .../courier.2.1.0.apk is
                // saved as MyDownload/courier.2.1.0.apk.
                newFileName = url.substring(url.lastIndexOf("/") + 1);
                newFileName = saveDir + newFileName;
                File apkFile = new File(newFileName);
                if (apkFile.exists())
                    apkFile.delete();

                URL urlUpdate = null;

                try {
                    urlUpdate = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // Each setup failure posts DOWN_FAIL and returns, which dismisses the progress
                    // dialog and shows a toast on the main thread.
                    mHandler.sendEmptyMessage(DOWN_FAIL);
                    return;
                }

                URLConnection con = null;
                try {
                    con = urlUpdate.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(DOWN_FAIL);
                    return;
                }


                // Size in bytes reported by the server, used as the denominator of the percentage.
                int contentLength = con.getContentLength();//软件大小

                InputStream inputStream = null;
                try {
                    inputStream = con.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(DOWN_FAIL);
                    return;
                }

                byte[] bytes = new byte[1024];
                int fileSize = 0;
                int length;
                boolean failed = false;
                OutputStream os = null;
                try {
                    os = new FileOutputStream(newFileName);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    try {
                        // The input stream is already open, and this early return skips the
                        // closing code at the end, so it is closed here.
                        inputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(DOWN_FAIL);
                    return;
                }

                try {
                    // interceptFlag is checked after each read, so a cancel stops at the next
                    // chunk of up to 1024 bytes; the chunk just read is dropped without being
                    // written.
                    while ((length = inputStream.read(bytes)) != -1 && !interceptFlag) {
                        os.write(bytes, 0, length);
                        fileSize = fileSize + length;
                        // Float division keeps the fraction: 512 of 2048 bytes gives 0.25 * 100 =
                        // 25.
                        progress = (int) ((float) fileSize / (float) contentLength * 100f);
                        // One message per chunk; the Handler reads the shared progress field
                        // whenever it runs.
                        mHandler.sendEmptyMessage(DOWN_UPDATE);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                }

                // An I/O error reports failure and a finished loop reports completion. A cancel
                // only logs, because the cancel button has already dismissed the dialog.
                if (failed) {
                    mHandler.sendEmptyMessage(DOWN_FAIL);
                } else if (!interceptFlag) {
                    // 下载完成
                    mHandler.sendEmptyMessage(DOWN_OVER);
                } else {
                    Log.d("UpdateSoftware", "=====================更新取消=====================");
                }
                try {
                    // Both streams are closed on every path that reaches the read loop, including
                    // cancel and failure.
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void installApk(String name) {
        File apk = new File(name);
        if (apk.exists()) {
            if (!isSignedLikeThisApp(apk)) {
                Log.e("updateSoftware", "安装包签名与当前应用不一致");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + apk.toString()), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    /**
     * True only when the archive parses, names this app's package, carries at least one signature,
     * and its signature array equals the installed app's element by element.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        // A null result, which getPackageArchiveInfo returns for a file it cannot parse, counts as
        // a mismatch.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("软件版本更新");

        final LayoutInflater inflater = LayoutInflater.from(this);
        // mProgress must be bound here, before prepareUpdate starts, because DOWN_UPDATE handling
        // writes to it.
        View v = inflater.inflate(R.layout.progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);

        builder.setView(v);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only sets the flag; the worker sees it after its current read and then skips
                // DOWN_OVER.
                interceptFlag = true;
            }
        });

        downloadDialog = builder.create();
        downloadDialog.show();

        // Reset before the thread starts, so a cancel from an earlier download does not stop this
        // one at once.
        interceptFlag = false;
        prepareUpdate();
    }

    /**
     * 弹出更新提示框
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("软件版本更新");
        builder.setMessage(updateMsg);
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });

        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * Compares dot-separated segments as integers from left to right and stops at the first
     * difference. E.g. old 1.2.10 against new 1.3: segment 1 gives 3 > 2, so true. Extra segments
     * are ignored, so 1.2 against 1.2.1 ends with equal segments and returns false.
     */
    boolean bNewVersion(String oldver, String newver) { // 比较版本号，返回true就显示出来
        String oldverset[] = oldver.split("\\.");
        String newverset[] = newver.split("\\.");
        for (int i = 0; i < oldverset.length && i < newverset.length; i++) {
            if (Integer.parseInt(newverset[i]) > Integer.parseInt(oldverset[i])){
                return true;
            } else if (Integer.parseInt(newverset[i]) < Integer.parseInt(oldverset[i])) {
                return false;
            }

        }
        return false;
    }

    //判断是否更新
    private void hasNewerSoftware() {
        // The query always sends system=android and the same account value.
        String url = "http://api.update-service.example/app/base/update_software.html" + "?system=android&account=" + "123";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override

                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Any other resultCode is ignored: no message is posted and
                            // mJsonObject keeps its earlier value.
                            if (jsonObject.getString("resultCode").equals("00000")) {
                                mJsonObject = jsonObject;
                                String url = jsonObject.getJSONObject("data").getString("updateSoftwareUrl");

                                // 截取以“courier.”开头的
                                String newFileName = url.substring(url.lastIndexOf("/") + 1);

                                // The version is the text between the courier. prefix and .apk,
                                // e.g. courier.2.1.0.apk gives 2.1.0; the file name must start
                                // with that prefix.
                                String newVersion = newFileName.substring("courier.".length(),
                                        newFileName.indexOf(".apk"));
                                PackageManager packageManager = getPackageManager();
                                PackageInfo packInfo = null;
                                try {
                                    packInfo = packageManager.getPackageInfo(getPackageName(), 0);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // The installed package's versionName is the old side of the
                                // comparison.
                                String oldVersion = packInfo.versionName;
                                Log.d("Version", oldVersion);

                                if (bNewVersion(oldVersion, newVersion)) {
                                    mHandler.sendEmptyMessage(HAS_NEWER_SOFTWARE);
                                } else {
                                    mHandler.sendEmptyMessage(BE_NEWER_SOFTWARE);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("Setting", "软件更新失败");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are only logged; the user sees no message.
                Log.d("setting", "网络异常，软件更新失败");
            }
        });
        mQueue.add(jsonObjectRequest);
    }

}
