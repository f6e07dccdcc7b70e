/*
 * Holds the content a user enters while publishing a professional service (image, the two kind
 * levels, two descriptions and a price string), carried between screens as a Parcelable. No packet
 * is involved: instances start empty from the no-arg constructor. The six strings are written and
 * read back in one fixed order, so both methods must change together.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @des 专业服务  发布内容 临时使用
 */

public class ServerPublishModel implements Parcelable {
    public String image;
    public String kindFirst;
    public String m_textDescribe;
    public String m_textServerDescribe;
    public String m_szPriceStr ;
    public String kindSecond;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(kindFirst);
        dest.writeString(m_textDescribe);
        dest.writeString(m_textServerDescribe);
        dest.writeString(m_szPriceStr);
        dest.writeString(kindSecond);
    }

    protected ServerPublishModel(Parcel in) {
        image = in.readString();
        kindFirst = in.readString();
        m_textDescribe = in.readString();
        m_textServerDescribe = in.readString();
        m_szPriceStr = in.readString();
        kindSecond = in.readString();
    }

    public static final Creator<ServerPublishModel> CREATOR = new Creator<ServerPublishModel>() {
        @Override
        public ServerPublishModel createFromParcel(Parcel in) {
            return new ServerPublishModel(in);
        }

        @Override
        public ServerPublishModel[] newArray(int size) {
            return new ServerPublishModel[size];
        }
    };

    /**
     * Starts with all fields null; the values are assigned directly on the public fields.
     */
    public ServerPublishModel() {

    }
}
