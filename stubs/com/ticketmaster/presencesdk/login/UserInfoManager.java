// Stand-in for the Presence SDK, a sign-in service no registry here serves: see PresenceSDK.
package com.ticketmaster.presencesdk.login;

public class UserInfoManager {
    public static class MemberInfo { }
}
