// Stand-in for the Presence SDK, a sign-in service no registry here serves: see PresenceSDK.
package com.ticketmaster.presencesdk.login;

public class TMLoginApi {
    /** The stand-in has one backend: its own local login. */
    public enum BackendName { LOCAL }

    public enum LoginMethod { }
}
