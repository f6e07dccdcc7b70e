/*
 * Carries one double balance value, filled either from the "sum" attribute of a CmdPacket or from
 * a Parcel, and writes it back to a Parcel so it can cross Android component boundaries.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

public class MyWealthEntity implements Parcelable {

    public double sum;//用户余额

    public MyWealthEntity() {

    }

    public MyWealthEntity(CmdPacket cmdPacket) {
        sum = cmdPacket.GetAttribDB("sum");
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only this double; the Parcel constructor below must read exactly one double back.
        dest.writeDouble(this.sum);
    }

    protected MyWealthEntity(Parcel in) {
        this.sum = in.readDouble();
    }

    public static final Creator<MyWealthEntity> CREATOR = new Creator<MyWealthEntity>() {
        @Override
        public MyWealthEntity createFromParcel(Parcel source) {
            return new MyWealthEntity(source);
        }

        @Override
        public MyWealthEntity[] newArray(int size) {
            return new MyWealthEntity[size];
        }
    };
}
