// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the signed-in user's id and name.
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;
    private String userName;

    void put(String id, String name) {
        userId = id;
        userName = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
