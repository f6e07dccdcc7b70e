/*
 * Carries a second-level directory entry across a Parcel with no payload: writeToParcel writes
 * nothing and the Parcel constructor reads nothing, so CREATOR just builds one empty instance per
 * entry.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 企业名录子项（二级菜单），随 ImsCompanyGroup.list 一起传递。
 * 调用方不读取子项的任何字段，所以它不带数据。
 */
public class ImsCompanyChild implements Parcelable {

    public ImsCompanyChild() {
    }

    protected ImsCompanyChild(Parcel in) {
        // 没有字段可读，与 writeToParcel 对应
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 没有字段可写
    }

    /**
     * Parcelable lists are rebuilt through this object; newArray only sizes the array, and
     * createFromParcel then fills each slot.
     */
    public static final Creator<ImsCompanyChild> CREATOR = new Creator<ImsCompanyChild>() {
        @Override
        public ImsCompanyChild createFromParcel(Parcel source) {
            return new ImsCompanyChild(source);
        }

        @Override
        public ImsCompanyChild[] newArray(int size) {
            return new ImsCompanyChild[size];
        }
    };
}
