/*
 * Application subclass that acts as a process-wide store for the signed-in courier's session
 * values, the selected cabinet and the latest device location. onCreate builds the Baidu location
 * client, attaches a listener whose callback passes latitude, longitude and city through logMsg
 * into the lat, lng and city fields, and also creates a geofence client and fetches the vibrator.
 * onCreate registers the listener but does not start the client, so location fields stay null
 * until other code starts mLocationClient. It then restores login values from the "config"
 * preferences that SaveData.saveData writes, but only when the "ok" flag that SaveData.setLogin
 * writes in "configtrue" is true. Fields are plain and unsynchronized, so readers see whatever was
 * last set.
 */
package cn.ixdetix.angelapp.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;

/*
    全局获取对象
 */

public class MyApplication extends Application{

    private String authState;
    private String cabinetType;
    /**
     * Stays 0 unless set or restored, and 0 is also the default read back from preferences.
     */
    private int havePaypassword;
    private String account;
    private String memberId;
    private String balance;
    private String waybillNum;
    private String sendNum;
    private String cabinetName;
    private String cabinetCode;
    private String icon;
    private String lastLayout;
    /**
     * Latitude and longitude are kept as decimal text built in the location callback, not as
     * numbers.
     */
    private String lat; //纬度
    private String lng; //经度
    private String city;

    /**
     * Public so other components can configure and start location updates and geofencing on the
     * shared clients.
     */
    public LocationClient mLocationClient;
    public GeofenceClient mGeofenceClient;
    public MyLocationListener mMyLocationListener;
    public Vibrator mVibrator;

    @Override
    public void onCreate() {
        super.onCreate();

        /***
         * 初始化定位sdk
         */
        mLocationClient = new LocationClient(getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        // Every fix this client delivers flows through MyLocationListener into the lat, lng and
        // city fields.
        mLocationClient.registerLocationListener(mMyLocationListener);
        mGeofenceClient = new GeofenceClient(getApplicationContext());
        
        mVibrator =(Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        // Runs last, after the location objects exist, so restored session values are available
        // once onCreate returns.
        initMessage();//初始化存储变量

    }

    /**
     * 实现实时位置回调监听
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location){
            Log.i("TAG", "\u7efe\ue100\u5bb3" + location.getLatitude());
            // String concatenation turns a null city into the text "null" rather than leaving the
            // field null.
            logMsg("" + location.getLatitude(), "" + location.getLongitude(), "" + location.getCity());
        }

    }

    /**
     * 保存定位结果
     */
    public void logMsg(String lat, String lng, String city) {
        setLat(lat);
        setLng(lng);
        setCity(city);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    /**
     * Ignores the stored lastLayout field and always returns "sendBoxActivity", so values given to
     * setLastLayout are never returned here.
     */
    public String getLastLayout() {
        return "sendBoxActivity";
    }

    public void setLastLayout(String lastLayout) {
        this.lastLayout = lastLayout;
    }

    public int getHavePaypassword() {
        return havePaypassword;
    }

    public void setHavePaypassword(int havePaypassword) {
        this.havePaypassword = havePaypassword;
    }

    public String getCabinetType() {
        return cabinetType;
    }

    public void setCabinetType(String cabinetType) {
        this.cabinetType = cabinetType;
    }

    public String getAuthState() {
        return authState;
    }

    public void setAuthState(String authState) {
        this.authState = authState;
    }


    public String getCabinetName() {
        return cabinetName;
    }

    public void setCabinetName(String cabinetName) {
        this.cabinetName = cabinetName;
    }

    public String getCabinetCode() {
        return cabinetCode;
    }

    public void setCabinetCode(String cabinetCode) {
        this.cabinetCode = cabinetCode;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getSendNum() {
        return sendNum;
    }

    public void setSendNum(String sendNum) {
        this.sendNum = sendNum;
    }

    public String getWaybillNum() {
        return waybillNum;
    }

    public void setWaybillNum(String waybillNum) {
        this.waybillNum = waybillNum;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * 初始化信息
     */
    private void initMessage() {

        // A missing "ok" flag defaults to false, which skips the restore and leaves all session
        // fields null or 0.
        SharedPreferences configtrue = getSharedPreferences("configtrue", Context.MODE_APPEND);
        boolean ok = configtrue.getBoolean("ok", false);

        if (ok) {       //ok =  true
            Log.i("ok","失败失败");
            SharedPreferences preferences = getSharedPreferences("config", Context.MODE_APPEND);

            // Missing keys fall back to empty strings and 0, so a true flag without an earlier
            // saveData call yields empty values rather than null.
            String account = preferences.getString("account","");
            String memberId = preferences.getString("memberId","");
            int havePaypassword = preferences.getInt("havePaypassword",0);
            String balance = preferences.getString("balance","");
            String waybillNum = preferences.getString("waybillNum","");
            String sendNum = preferences.getString("sendNum","");
            String authState = preferences.getString("authState","");

            // Only the seven values that saveData writes are restored; cabinet, icon, layout and
            // location fields start empty on each launch.
            setAccount(account);
            setMemberId(memberId);
            setBalance(balance);
            setWaybillNum(waybillNum);
            setSendNum(sendNum);
            setAuthState(authState);
            setHavePaypassword(havePaypassword);
        }
    }

}
