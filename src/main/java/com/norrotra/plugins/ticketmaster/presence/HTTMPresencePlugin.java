/*
 * Capacitor plugin exposed to JavaScript as HTTMPresence. configurePresenceSDK stores the team
 * name, colour and three login flags in static fields. startPresnceSDK copies them into intent
 * extras and launches HTTMPresenceActivity on the UI thread. echo passes a value through
 * HTTMPresence and returns it under the same key.
 */
package com.norrotra.plugins.ticketmaster.presence;

import android.content.Intent;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "HTTMPresence")
public class HTTMPresencePlugin extends Plugin {

    private HTTMPresence implementation = new HTTMPresence();

    private static final String defaultColor = "#fff000";
    /**
     * Static, so values set by configurePresenceSDK persist across calls and instances until they
     * are set again; the three booleans start as false.
     */
    private static String primaryColor = defaultColor;
    private static String teamName = "";
    private static boolean ticketmasterUseNewAccountsManager;
    private static boolean ticketmasterQuickLogin;
    private static boolean ticketmasterAutoLogin;

    private Boolean loggedIn = false;
    @PluginMethod
    public void echo(PluginCall call) {
        String value = call.getString("value");
        JSObject ret = new JSObject();
        ret.put("value", implementation.echo(value));
        call.resolve(ret);
    }

    @PluginMethod
    public void configurePresenceSDK(PluginCall call){
        // Missing keys take the defaults given here. An absent PrimaryColor fails to parse in the
        // activity, which then uses its own default colour.
        teamName = call.getString("TeamName", "");
        primaryColor = call.getString("PrimaryColor", "");
        ticketmasterUseNewAccountsManager = call.getBoolean("TicketmasterUseNewAccountsManager", true);
        ticketmasterQuickLogin = call.getBoolean("TicketmasterQuickLogin", false);
        ticketmasterAutoLogin = call.getBoolean("TicketmasterAutoLogin", false);
        call.resolve();
    }

    @PluginMethod
    public void startPresnceSDK(PluginCall call){
        // The values are copied into finals for the Runnable, so the launch uses the settings as
        // they were at this call. Example: if configurePresenceSDK was never called, the
        // ticketmasterUseNewAccountsManager extra is false. The activity's own default of true is
        // not used, because the extra is present.
        final String teamName = HTTMPresencePlugin.teamName;
        final String primaryColor = HTTMPresencePlugin.primaryColor;
        final Boolean ticketmasterUseNewAccountsManager = HTTMPresencePlugin.ticketmasterUseNewAccountsManager;
        final Boolean ticketmasterQuickLogin = HTTMPresencePlugin.ticketmasterQuickLogin;
        final Boolean ticketmasterAutoLogin = HTTMPresencePlugin.ticketmasterAutoLogin;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(getActivity().getApplicationContext(), HTTMPresenceActivity.class);
                i.putExtra("teamName", teamName);
                i.putExtra("primaryColor", primaryColor);
                i.putExtra("ticketmasterUseNewAccountsManager", ticketmasterUseNewAccountsManager);
                i.putExtra("ticketmasterQuickLogin", ticketmasterQuickLogin);
                i.putExtra("ticketmasterAutoLogin", ticketmasterAutoLogin);
                getActivity().startActivity(i);
            }
        }); 
        // Resolves right after the launch is scheduled, without waiting for the activity to start
        // or for login to finish.
        call.resolve();
    }


}
