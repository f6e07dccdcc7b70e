/*
 * Pairs a meeting ticket with a sign-in time so both can pass between Android components as one
 * Parcelable; the ticket is written as a nested parcelable before the time, and the Parcel
 * constructor reads them back in that same order.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsMeetingSignIn implements Parcelable {
    public ImsMeetingTicket m_imsMeetingTicket;
    public long m_ulSigninTime;

    /**
     * Allocates the ticket so it is never null on a fresh record.
     */
    public ImsMeetingSignIn() {
        m_imsMeetingTicket = new ImsMeetingTicket();

    }

    protected ImsMeetingSignIn(Parcel in) {
        m_imsMeetingTicket = in.readParcelable(ImsMeetingTicket.class.getClassLoader());
        m_ulSigninTime = in.readLong();
    }

    public static final Creator<ImsMeetingSignIn> CREATOR = new Creator<ImsMeetingSignIn>() {
        @Override
        public ImsMeetingSignIn createFromParcel(Parcel in) {
            return new ImsMeetingSignIn(in);
        }

        @Override
        public ImsMeetingSignIn[] newArray(int size) {
            return new ImsMeetingSignIn[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(m_imsMeetingTicket, 0);
        dest.writeLong(m_ulSigninTime);
    }
}
