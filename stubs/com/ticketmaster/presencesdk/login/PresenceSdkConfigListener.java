// Stand-in for the Presence SDK, a sign-in service no registry here serves: see PresenceSDK.
package com.ticketmaster.presencesdk.login;

public interface PresenceSdkConfigListener {
    void onPresenceSdkConfigSuccessful();

    void onPresenceSdkConfigFailed(String failureMessage);
}
