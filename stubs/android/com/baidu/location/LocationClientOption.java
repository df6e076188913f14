/*
 * LocationMode here has only Hight_Accuracy, and Baidu's Battery_Saving and Device_Sensors are
 * missing.
 */
package com.baidu.location;

/** Stand-in for the Baidu location SDK: the options a LocationClient is started with. */
public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy }

    LocationMode locationMode;
    String coorType;
    int scanSpan;
    boolean needAddress;
    String prodName;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }
}
