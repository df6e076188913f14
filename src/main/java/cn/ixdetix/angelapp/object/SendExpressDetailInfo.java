/*
 * Holds one send order's eight text fields, filled from the server's data object and carried
 * between screens as a Parcelable. The JSON constructor never leaves a field null. writeToParcel
 * and the Parcel constructor must keep the same field order, because the parcel stores only the
 * values in sequence.
 */
package cn.ixdetix.angelapp.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 寄件订单详情，由首页查询后传给订单详情与填写运单界面
 */
public class SendExpressDetailInfo implements Parcelable {

    private String seCode;
    private String description;
    private String senderName;
    private String senderPhone;
    private String senderAddress;
    private String receiverPhone;
    private String receiverAddress;
    private String weight;

    /** 服务器返回的data；缺少或为null的字段取"null" */
    public SendExpressDetailInfo(JSONObject data) {
        // Non-string values come back as text, e.g. a numeric weight of 2.5 is stored as "2.5".
        seCode = data.optString("seCode", "null");
        description = data.optString("description", "null");
        senderName = data.optString("senderName", "null");
        senderPhone = data.optString("senderPhone", "null");
        senderAddress = data.optString("senderAddress", "null");
        receiverPhone = data.optString("receiverPhone", "null");
        receiverAddress = data.optString("receiverAddress", "null");
        weight = data.optString("weight", "null");
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a field added in one
     * place has to be added in the other.
     */
    private SendExpressDetailInfo(Parcel in) {
        seCode = in.readString();
        description = in.readString();
        senderName = in.readString();
        senderPhone = in.readString();
        senderAddress = in.readString();
        receiverPhone = in.readString();
        receiverAddress = in.readString();
        weight = in.readString();
    }

    public String getSeCode() {
        return seCode;
    }

    public String getDescription() {
        return description;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public String getWeight() {
        return weight;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(seCode);
        dest.writeString(description);
        dest.writeString(senderName);
        dest.writeString(senderPhone);
        dest.writeString(senderAddress);
        dest.writeString(receiverPhone);
        dest.writeString(receiverAddress);
        dest.writeString(weight);
    }

    /**
     * The framework calls CREATOR to rebuild instances when the receiving screen reads this object
     * from its intent extras.
     */
    public static final Creator<SendExpressDetailInfo> CREATOR = new Creator<SendExpressDetailInfo>() {
        @Override
        public SendExpressDetailInfo createFromParcel(Parcel in) {
            return new SendExpressDetailInfo(in);
        }

        @Override
        public SendExpressDetailInfo[] newArray(int size) {
            return new SendExpressDetailInfo[size];
        }
    };
}
