package com.tencent;

/** Stand-in for the Tencent IM SDK's cached group info: a group's id and name. */
public class TIMGroupCacheInfo {
    private final String groupId;
    private final String groupName;

    TIMGroupCacheInfo(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
