/*
 * Capacitor host activity whose onCreate adds nothing beyond BridgeActivity's own setup.
 */
package com.norrotra.albernivalleybulldogs;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    }
}
