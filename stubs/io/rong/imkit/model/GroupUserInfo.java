// Stand-in for the RongCloud IM SDK (io.rong.imkit.model.GroupUserInfo), in-process: a member's card name in a group,
// as the app's GroupUserInfoProvider returns it.
package io.rong.imkit.model;

public class GroupUserInfo {
    private final String mGroupId;
    private final String mUserId;
    private final String mNickname;

    public GroupUserInfo(String groupId, String userId, String nickname) {
        mGroupId = groupId;
        mUserId = userId;
        mNickname = nickname;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getNickname() {
        return mNickname;
    }
}
