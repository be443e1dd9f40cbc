/*
 * Holds one user's id, name, avatar and type strings, fixed at construction and read through
 * getters.
 */
package com.seldalia.unitysdk.Class.DataClass;

public class UserData {
    private String mType;
    private String mId;
    private String mName;
    private String mAvatar;

    /**
     * The arguments are ordered id, name, avatar, type, not in field declaration order.
     */
    public UserData(String id, String name, String avatar, String type) {
        mId = id;
        mName = name;
        mAvatar = avatar;
        mType = type;
    }

    public String getId() {
        return mId;
    }
    public String getName() {
        return mName;
    }
    public String getAvatar() {
        return mAvatar;
    }
    public String getType() {
        return mType;
    }


}
