// Stand-in for the Presence SDK, a sign-in service that no registry here serves. It reaches no
// server and checks no key: configuration needs only a team name, and the view's "Log in" button
// logs in locally, so that the host screen's jobs run.
package com.ticketmaster.presencesdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ticketmaster.presencesdk.login.PresenceSdkConfigListener;
import com.ticketmaster.presencesdk.login.PresenceSimpleLoginListener;
import com.ticketmaster.presencesdk.login.TMLoginApi;

public class PresenceSDK {
    private static PresenceSDK instance;

    private final Context context;
    private PresenceSdkConfigListener configListener;
    private String teamName;
    private int brandingColor;
    private boolean loggedIn;
    private View view;

    private PresenceSDK(Context context) {
        this.context = context;
    }

    /** One instance per application. */
    public static synchronized PresenceSDK getPresenceSDK(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PresenceSDK(context.getApplicationContext());
        }
        return instance;
    }

    public void registerConfigListener(PresenceSdkConfigListener listener) {
        configListener = listener;
    }

    public void unregisterConfigListener(PresenceSdkConfigListener listener) {
        if (configListener == listener) {
            configListener = null;
        }
    }

    /** Reports to the registered listener: success with a team name, failure without one. */
    public void setConfig(String consumerKey, String teamName, boolean useNewAccountsManager,
            boolean quickLogin, boolean autoLogin) {
        this.teamName = teamName;
        PresenceSdkConfigListener listener = configListener;
        if (listener == null) {
            return;
        }
        if (teamName == null || teamName.isEmpty()) {
            listener.onPresenceSdkConfigFailed("No team name");
        } else {
            listener.onPresenceSdkConfigSuccessful();
        }
    }

    public void setBrandingColors(int primaryColor, int secondaryColor, int tertiaryColor) {
        brandingColor = primaryColor;
        if (view != null) {
            view.setBackgroundColor(brandingColor);
        }
    }

    /** Puts the SDK's view, the team name and while logged out a "Log in" button, in the container. */
    public void start(Activity activity, int containerId, final PresenceSimpleLoginListener listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(brandingColor);
        TextView team = new TextView(activity);
        team.setText(teamName);
        layout.addView(team);
        if (!loggedIn) {
            Button login = new Button(activity);
            login.setText("Log in");
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    loggedIn = true;
                    listener.onLoginSuccessful(TMLoginApi.BackendName.LOCAL, "local");
                }
            });
            layout.addView(login);
        }
        ViewGroup container = activity.findViewById(containerId);
        container.removeAllViews();
        container.addView(layout);
        view = layout;
    }

    public void stop() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void logOut() {
        loggedIn = false;
    }
}
