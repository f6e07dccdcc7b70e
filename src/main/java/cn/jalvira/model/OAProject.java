/*
 * Parcelable pair of two Strings, an id and a project name, written to and read back from a Parcel
 * in that order.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OAProject implements Parcelable {
    public String base_Id;//数据库主键id
    public String projectName;//项目名称


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: the Parcel constructor reads base_Id first and projectName second, so
        // both sides must change together.
        dest.writeString(this.base_Id);
        dest.writeString(this.projectName);
    }

    public OAProject() {
    }

    protected OAProject(Parcel in) {

        this.base_Id = in.readString();
        this.projectName = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<OAProject> CREATOR = new Creator<OAProject>() {
        @Override
        public OAProject createFromParcel(Parcel source) {
            return new OAProject(source);
        }

        @Override
        public OAProject[] newArray(int size) {
            return new OAProject[size];
        }
    };
}
