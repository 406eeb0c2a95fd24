/*
 * Holds one chat message: who it came from, its text or file content, when it happened, its
 * direction and its topic. The shorter constructors chain down to the full one, filling msgType
 * with TYPE_TEXT and topicId with -1 when they are left out. The object is passed between Android
 * components as a Parcelable, whose write and read orders must match field for field. It can also
 * be turned into a JSON object string with toJsonString.
 */
package com.lorbero.weblib.im.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

//聊天消息对象
public class IMChatItem implements Parcelable {
    //普通文本类型
    public static final int TYPE_TEXT = 0;
    //文件类型
    public static final int TYPE_FILE = 1;

    //接收的消息
    public static final int TYPE_RECEIVED = 0;
    //发送的消息
    public static final int TYPE_SENT = 1;
    //分割多文件的标志
    public static final String FILE_SPLIT = "##&&";

    //头像
    private String portrait;
    //用户信息：用户名/群聊主题
    private String name;
    //用户account
    private String account;
    //消息内容
    private String smsText;
    //消息产生的时间
    private long timestamp;
    //消息类型：接收/发送
    private int type;
    //消息内容类型：文本/文件
    private int msgType = TYPE_TEXT;
    //主题id，默认为-1
    private long topicId;

    /**
     * Full constructor; the shorter ones delegate here, so every default is set in one place.
     */
    public IMChatItem(String name, String portrait, String account, String smsText, long timestamp, int type, int msgType, long topicId) {
        this.name = name;
        this.portrait = portrait;
        this.account = account;
        this.smsText = smsText;
        this.timestamp = timestamp;
        this.type = type;
        this.msgType = msgType;
        this.topicId = topicId;
    }

    /**
     * Text message with no topic: chains to the seven-argument form with TYPE_TEXT, which then
     * adds topicId -1.
     */
    public IMChatItem(String name, String portrait, String account, String smsText, long timestamp, int type) {
        this(name, portrait, account, smsText, timestamp, type, TYPE_TEXT);
    }

    public IMChatItem(String name, String portrait, String account, String smsText, long timestamp, int type, int msgType) {
        this(name, portrait, account, smsText, timestamp, type, msgType, -1);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String mAccount) {
        this.account = mAccount;
    }

    public String getSmsText() {
        return smsText;
    }

    public void setSmsText(String mSmsText) {
        this.smsText = mSmsText;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long mTimestamp) {
        this.timestamp = mTimestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format. The Parcel constructor below reads the same eight
     * values in the same order, so adding or reordering a field means changing both together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.portrait);
        dest.writeString(this.account);
        dest.writeString(this.smsText);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.type);
        dest.writeInt(this.msgType);
        dest.writeLong(this.topicId);
    }

    /**
     * Reads back what writeToParcel wrote, in exactly that order; a mismatch would shift every
     * later value into the wrong field.
     */
    protected IMChatItem(Parcel in) {
        this.name = in.readString();
        this.portrait = in.readString();
        this.account = in.readString();
        this.smsText = in.readString();
        this.timestamp = in.readLong();
        this.type = in.readInt();
        this.msgType = in.readInt();
        this.topicId = in.readLong();
    }

    /**
     * Required by Parcelable; Android looks it up by the name CREATOR to rebuild items from a
     * Parcel or to allocate typed arrays.
     */
    public static final Parcelable.Creator<IMChatItem> CREATOR = new Parcelable.Creator<IMChatItem>() {
        @Override
        public IMChatItem createFromParcel(Parcel source) {
            return new IMChatItem(source);
        }

        @Override
        public IMChatItem[] newArray(int size) {
            return new IMChatItem[size];
        }
    };

    /**
     * Builds the JSON by hand with the fields in a fixed order; numbers are written bare while
     * strings go through quote. For example, a sent text with timestamp 5 and no topic ends with
     * "timestamp":5,"type":1,"msgType":0,"topicId":-1}.
     */
    public String toJsonString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // quote() escapes the text, so a " or \ in a message keeps the file readable
        sb.append("\"name\":").append(JSONObject.quote(getName())).append(",");
        sb.append("\"portrait\":").append(JSONObject.quote(getPortrait())).append(",");
        sb.append("\"account\":").append(JSONObject.quote(getAccount())).append(",");
        sb.append("\"smsText\":").append(JSONObject.quote(getSmsText())).append(",");
        sb.append("\"timestamp\":").append(getTimestamp()).append(",");
        sb.append("\"type\":").append(getType()).append(",");
        sb.append("\"msgType\":").append(getMsgType()).append(",");
        sb.append("\"topicId\":").append(getTopicId());
        sb.append("}");

        return sb.toString();
    }
}
