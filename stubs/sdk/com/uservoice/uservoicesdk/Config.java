/*
 * Stand-in for the UserVoice Android SDK's com.uservoice.uservoicesdk.Config (not served by any
 * Maven registry): the UserVoice site and the identified user.
 */
package com.uservoice.uservoicesdk;

public class Config {

    final String site;
    private String userId;
    String userName;
    String userEmail;

    public Config(String site) {
        this.site = site;
    }

    public void identifyUser(String id, String name, String email) {
        this.userId = id;
        this.userName = name;
        this.userEmail = email;
    }

    @Override
    public String toString() {
        return site + " (user " + userId + ", " + userName + ", " + userEmail + ")";
    }
}
