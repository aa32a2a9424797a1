// Stand-in for the Presence SDK, a sign-in service no registry here serves: see PresenceSDK.
package com.ticketmaster.presencesdk.login;

/** Login events of the SDK's view; a host overrides the ones it wants. */
public class PresenceSimpleLoginListener {
    public void onLoginSuccessful(TMLoginApi.BackendName backendName, String authScheme) { }

    public void onLoginFailed(TMLoginApi.BackendName backendName, String authScheme) { }

    public void onLoginCancelled(TMLoginApi.BackendName backendName) { }

    public void onLoginMethodUsed(TMLoginApi.BackendName backendName, TMLoginApi.LoginMethod loginMethod) { }

    public void onLoginForgotPasswordClicked(TMLoginApi.BackendName backendName) { }

    public void onCacheCleared() { }

    public void onMemberUpdated(TMLoginApi.BackendName backendName, UserInfoManager.MemberInfo memberInfo) { }

    public void onLogoutSuccessful(TMLoginApi.BackendName backendName) { }

    public void onLogoutAllSuccessful() { }

    public void onLogoutFailed(TMLoginApi.BackendName backendName, String authScheme) { }

    public void onTokenRefreshed(TMLoginApi.BackendName backendName, String authToken) { }

    public void onRefreshTokenFailed(TMLoginApi.BackendName backendName) { }

    public void onLoginWindowDidDisplay(TMLoginApi.BackendName backendName) { }
}
