/*
 * Parcelable record of one order comment: five Strings and two long rank values, flattened field
 * by field so it can travel in a Parcel.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderCommentModel implements Parcelable {
    public String base_Id;//数据库主键id
    public String amount;//消费总金额
    public String comment_Date;//评价发送时间
    public String note;//具体评价内容
    public long rank1;//服务态度等级
    public long rank2;//处理速度等级
    public String username;//评论人

    public OrderCommentModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence is String, String, String, String, long, long, String, and the Parcel
        // constructor reads the same sequence, so adding or moving a field means editing both in
        // step, or values land in the wrong fields.
        dest.writeString(this.base_Id);
        dest.writeString(this.amount);
        dest.writeString(this.comment_Date);
        dest.writeString(this.note);
        dest.writeLong(this.rank1);
        dest.writeLong(this.rank2);
        dest.writeString(this.username);
    }

    protected OrderCommentModel(Parcel in) {
        this.base_Id = in.readString();
        this.amount = in.readString();
        this.comment_Date = in.readString();
        this.note = in.readString();
        this.rank1 = in.readLong();
        this.rank2 = in.readLong();
        this.username = in.readString();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<OrderCommentModel> CREATOR = new Creator<OrderCommentModel>() {
        @Override
        public OrderCommentModel createFromParcel(Parcel source) {
            return new OrderCommentModel(source);
        }

        @Override
        public OrderCommentModel[] newArray(int size) {
            return new OrderCommentModel[size];
        }
    };
}
