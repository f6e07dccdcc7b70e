// Stand-in for the RongCloud IM SDK (io.rong.message.CommandMessage), in-process: a control message (a command name
// and its data). It reaches the app's OnReceiveMessageListener but is neither kept in a conversation nor counted as
// unread.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

public class CommandMessage extends MessageContent {
    private String mName;
    private String mData;

    public static CommandMessage obtain(String name, String data) {
        CommandMessage message = new CommandMessage();
        message.mName = name;
        message.mData = data;
        return message;
    }

    public String getName() {
        return mName;
    }

    public String getData() {
        return mData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mData);
    }

    public static final Creator<CommandMessage> CREATOR = new Creator<CommandMessage>() {
        @Override
        public CommandMessage createFromParcel(Parcel in) {
            return obtain(in.readString(), in.readString());
        }

        @Override
        public CommandMessage[] newArray(int size) {
            return new CommandMessage[size];
        }
    };
}
