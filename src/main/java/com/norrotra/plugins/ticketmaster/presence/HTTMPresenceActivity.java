/*
 * Hosts the Presence SDK screen. onCreate copies the team name, colour and three login flags from
 * the launch intent into static fields, then configurePresenceSDK registers this activity as
 * config listener and applies the settings and branding colours. When the SDK reports
 * configuration success, the listener is removed and the SDK is started inside presenceSDKView
 * with the login listener. A successful login, a tap on the logout button, or a login-state change
 * seen after configuration each lead to recreate, which runs onCreate again with the same intent
 * and repeats the whole sequence; the close button just finishes the activity.
 */
package com.norrotra.plugins.ticketmaster.presence;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.ticketmaster.presencesdk.PresenceSDK;
import com.ticketmaster.presencesdk.login.PresenceSdkConfigListener;
import com.ticketmaster.presencesdk.login.PresenceSimpleLoginListener;
import com.ticketmaster.presencesdk.login.TMLoginApi;
import com.ticketmaster.presencesdk.login.UserInfoManager;

public class HTTMPresenceActivity extends AppCompatActivity implements PresenceSdkConfigListener {

    private static final String TAG = "HTTMPresenceActivity";
    /**
     * Fallback branding colour, used when primaryColor cannot be parsed in configurePresenceSDK.
     */
    private static final String defaultColor = "#fff000";
    /**
     * These fields are static, so every instance shares them; each onCreate overwrites all five
     * from the intent, so the initial values here only hold before the first onCreate.
     */
    private static String teamName = "";
    private static String primaryColor = defaultColor;
    private static boolean ticketmasterUseNewAccountsManager = false;
    private static boolean ticketmasterQuickLogin = true;
    private static boolean ticketmasterAutoLogin = true;

    /**
     * Login state taken in onCreate; onPresenceSdkConfigSuccessful compares it with the SDK's
     * current state to decide whether to recreate.
     */
    private Boolean loggedIn = false;
    /**
     * Handed to the SDK's start call. Apart from login success, which rebuilds the activity, every
     * callback here only logs, and some also call the base implementation.
     */
    private final PresenceSimpleLoginListener mSimpleLoginListener = new PresenceSimpleLoginListener() {
        @Override
        public void onLoginSuccessful(TMLoginApi.BackendName backendName, String AuthScheme) {
            super.onLoginSuccessful(backendName, AuthScheme);
            Log.e("TicketmasterActivity", "Inside onLoginSuccessful");
            // runOnUiThread runs recreate at once on the UI thread or posts it there from any
            // other thread; the rebuilt activity re-reads login state and logout button
            // visibility.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });

        }

        @Override
        public void onLoginFailed(TMLoginApi.BackendName backendName, String AuthScheme) {
            Log.e("TicketmasterActivity", "Inside onLoginFailed");
        }

        @Override
        public void onLoginCancelled(TMLoginApi.BackendName backendName) {
            super.onLoginCancelled(backendName);
            Log.e("TicketmasterActivity", "Inside onLoginCancelled");
        }

        @Override
        public void onLoginMethodUsed(TMLoginApi.BackendName backendName, TMLoginApi.LoginMethod loginMethod) {
            Log.e("TicketmasterActivity", "Inside onLoginMethodUsed");
        }

        @Override
        public void onLoginForgotPasswordClicked(TMLoginApi.BackendName backendName) {
            Log.e("TicketmasterActivity", "Inside onLoginForgotPasswordClicked");
        }

        @Override
        public void onCacheCleared() {
            Log.e("TicketmasterActivity", "Inside onCacheCleared");
        }

        @Override
        public void onMemberUpdated(TMLoginApi.BackendName backendName, UserInfoManager.MemberInfo memberInfo) {
            super.onMemberUpdated(backendName, memberInfo);
            Log.e("TicketmasterActivity", "Inside onMemberUpdated");
        }

        @Override
        public void onLogoutSuccessful(TMLoginApi.BackendName backendName) {
            Log.e("TicketmasterActivity", "Inside onLogoutSuccessful");
        }

        @Override
        public void onLogoutAllSuccessful() {
            Log.e("TicketmasterActivity", "Inside onLogoutAllSuccessful");
        }

        @Override
        public void onLogoutFailed(TMLoginApi.BackendName backendName, String AuthScheme) {
            super.onLogoutFailed(backendName, AuthScheme);
            Log.e("TicketmasterActivity", "Inside onLogoutFailed");
        }

        @Override
        public void onTokenRefreshed(TMLoginApi.BackendName backendName, String AuthToken) {
            Log.e("TicketmasterActivity", "Inside onTokenRefreshed");
        }

        @Override
        public void onRefreshTokenFailed(TMLoginApi.BackendName backendName) {
            Log.e("TicketmasterActivity", "Inside onRefreshTokenFailed");
        }

        @Override
        public void onLoginWindowDidDisplay(TMLoginApi.BackendName backendName) {
            Log.e("TicketmasterActivity", "Inside onLoginWindowDidDisplay");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psdk_host);
        
        Intent intent = getIntent();
        // Extras are read again on every onCreate, including after recreate, because getIntent
        // returns the same launch intent. A missing boolean extra takes the default given here,
        // and a missing colour gives null, which fails to parse and ends in defaultColor.
        teamName = intent.getStringExtra("teamName");
        primaryColor = intent.getStringExtra("primaryColor");
        ticketmasterUseNewAccountsManager = intent.getBooleanExtra("ticketmasterUseNewAccountsManager", true);
        ticketmasterQuickLogin = intent.getBooleanExtra("ticketmasterQuickLogin", false);
        ticketmasterAutoLogin = intent.getBooleanExtra("ticketmasterAutoLogin", false);

        // The button's visibility follows the SDK's login state at this moment; the check runs
        // through runOnUiThread inside logoutButtonShow.
        logoutButtonShow();
        // Taken before configuration starts, so any change in login state by the time
        // configuration succeeds triggers a recreate.
        loggedIn = getPresenceSdk().isLoggedIn();
        Button logoutButton = findViewById(R.id.button_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("TicketmasterActivity", "Clicked On Logout Button");

                // Stops the running SDK and logs out, then registers for configuration again and
                // rebuilds the activity; the new instance starts the SDK again only once
                // configuration succeeds.
                logoutButtonShow();
                getPresenceSdk().stop();
                getPresenceSdk().logOut();
                configurePresenceSDK();
                invalidateOptionsMenu();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recreate();
                    }
                });
            }
        });

        Button closeButton = findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("TicketmasterActivity", "Clicked On Close Button");
                finish();
            }
        });
        // Runs after both buttons are wired. The SDK is not started here; that only happens in the
        // success callback.
        configurePresenceSDK();
    }

    /**
     * Registers this activity as config listener before setConfig so that the success or failure
     * callback reaches it; both callbacks unregister it again. All three branding colours take the
     * same value.
     */
    private void configurePresenceSDK(){
        getPresenceSdk().registerConfigListener(this);
        getPresenceSdk().setConfig("", teamName, ticketmasterUseNewAccountsManager, ticketmasterQuickLogin, ticketmasterAutoLogin);
        try {
            PresenceSDK.getPresenceSDK(getApplicationContext()).setBrandingColors(Color.parseColor(primaryColor), Color.parseColor(primaryColor), Color.parseColor(primaryColor));
        } catch(Exception exception) {
            // Invalid or missing colour: fall back to the default branding colour
            PresenceSDK.getPresenceSDK(getApplicationContext()).setBrandingColors(Color.parseColor(defaultColor), Color.parseColor(defaultColor), Color.parseColor(defaultColor));
        }
        Log.e("TicketmasterActivity", "Launching PresenceSDK");
    }

    /**
     * Shows the logout button only while the SDK reports a logged-in user. Otherwise it is hidden
     * with GONE, so it takes no layout space.
     */
    private void logoutButtonShow(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Button logoutButton = findViewById(R.id.button_logout);
                if (getPresenceSdk().isLoggedIn()) {
                    logoutButton.setVisibility(View.VISIBLE);
                } else {
                    logoutButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Looks the SDK up through the application context on every call instead of holding a field,
     * so the activity keeps no reference of its own.
     */
    public PresenceSDK getPresenceSdk(){
        return PresenceSDK.getPresenceSDK(getApplicationContext());
    }

    /*

    Menu stuff.
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true still lets the menu be displayed.
        Log.e("TicketmasterActivity", "onCreateOptionsMenu");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e("TicketmasterActivity", "onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the SDK after setConfig succeeds; the listener is removed before start attaches
     * the SDK UI to presenceSDKView. Example: loggedIn was false in onCreate and the SDK now
     * reports a logged-in user, so loggedIn becomes true and the activity is recreated; if both
     * match, nothing more happens.
     */
    @Override
    public void onPresenceSdkConfigSuccessful() {
        Log.e("TicketmasterActivity", "onPresenceSdkConfigSuccessful");
        // Makes Android call onCreateOptionsMenu again.
        invalidateOptionsMenu();
        PresenceSDK.getPresenceSDK(getApplicationContext()).unregisterConfigListener(this);
        PresenceSDK.getPresenceSDK(getApplicationContext()).start(HTTMPresenceActivity.this, R.id.presenceSDKView, mSimpleLoginListener);
        if (loggedIn != getPresenceSdk().isLoggedIn()) {
            loggedIn = getPresenceSdk().isLoggedIn();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });
        }

    }

    @Override
    public void onPresenceSdkConfigFailed(String failureMessage) {
        // On failure the listener is only removed. The SDK is never started for this instance, and
        // no retry is made.
        Log.e("TicketmasterActivity", "onPresenceSdkConfigFailed");
        PresenceSDK.getPresenceSDK(getApplicationContext()).unregisterConfigListener(this);
    }
}
