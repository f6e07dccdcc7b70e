/*
 * Generic nested record with id, name, dates, ranks, a note and picture strings. It also holds two
 * references to further instances of the same type, so one object can describe a small tree. There
 * is no CmdPacket path: fields are assigned directly or rebuilt from a Parcel. writeToParcel and
 * the Parcel constructor walk all sixteen fields in one shared order.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerFirstEntity  implements Parcelable {
    public ServerFirstEntity() {

    }

    public String base_Id;
    public String base_Name;
    public String base_CreateTime;
    /**
     * Nested instances start null. writeParcelable writes a null marker for a null reference,
     * which ends the recursion at that branch.
     */
    public ServerFirstEntity kindFirst;
    public ServerFirstEntity sysAuthentication;

    public long rank;

    public String order_No;
    public long createUser;
    public String note;
    public String comment_Date;
    public String audit_Date;
    public String service_Name;
    public long rank1;
    public long rank2;
    public String product_Pic;

    public String image;

    /**
     * Reads in exactly the order writeToParcel writes. Nested entries use this class's own loader,
     * and an entry written as null comes back null.
     */
    protected ServerFirstEntity(Parcel in) {
        base_Id = in.readString();
        base_Name = in.readString();
        base_CreateTime = in.readString();
        kindFirst = in.readParcelable(ServerFirstEntity.class.getClassLoader());
        sysAuthentication = in.readParcelable(ServerFirstEntity.class.getClassLoader());
        audit_Date = in.readString();
        comment_Date = in.readString();
        note = in.readString();
        product_Pic = in.readString();
        rank1 = in.readLong();
        rank2 = in.readLong();
        service_Name = in.readString();
        rank = in.readLong();
        order_No = in.readString();
        createUser = in.readLong();
        image = in.readString();
    }

    public static final Creator<ServerFirstEntity> CREATOR = new Creator<ServerFirstEntity>() {
        @Override
        public ServerFirstEntity createFromParcel(Parcel in) {
            return new ServerFirstEntity(in);
        }

        @Override
        public ServerFirstEntity[] newArray(int size) {
            return new ServerFirstEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(base_Id);
        dest.writeString(base_Name);
        dest.writeString(base_CreateTime);
        // writeParcelable records the class name before the nested fields, so the reader rebuilds
        // the nested object through this same CREATOR.
        dest.writeParcelable(kindFirst, flags);
        dest.writeParcelable(sysAuthentication, flags);
        dest.writeString(audit_Date);
        dest.writeString(comment_Date);
        dest.writeString(note);
        dest.writeString(product_Pic);
        dest.writeLong(rank1);
        dest.writeLong(rank2);
        dest.writeString(service_Name);
        dest.writeLong(rank);
        dest.writeString(order_No);
        dest.writeLong(createUser);
        dest.writeString(image);
    }
}
