/*
 * Wraps a list of OrderCommentModel items so that the whole list can pass through a Parcel as one
 * object, rebuilt through CREATOR.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 服务评论列表
 */

public class ServerEvaluationListsEntity implements Parcelable {

    /**
     * Stays null until assigned, because the no-argument constructor does not set it.
     */
    public List<OrderCommentModel> orderComment;

    public ServerEvaluationListsEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes -1 for a null list, and createTypedArrayList reads that back as
        // null. Each element is flattened by its own writeToParcel and rebuilt with
        // OrderCommentModel.CREATOR.
        dest.writeTypedList(this.orderComment);
    }

    protected ServerEvaluationListsEntity(Parcel in) {
        this.orderComment = in.createTypedArrayList(OrderCommentModel.CREATOR);
    }

    public static final Creator<ServerEvaluationListsEntity> CREATOR = new Creator<ServerEvaluationListsEntity>() {
        @Override
        public ServerEvaluationListsEntity createFromParcel(Parcel source) {
            return new ServerEvaluationListsEntity(source);
        }

        @Override
        public ServerEvaluationListsEntity[] newArray(int size) {
            return new ServerEvaluationListsEntity[size];
        }
    };
}
