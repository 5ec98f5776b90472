/*
 * Hands the optional "urn" extra to NorbeRaLaunchFactory.LaunchURN, then finishes at once, whether
 * or not a URN was given.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.NorbeRaLaunchFactory;

public class URNActivity extends NorbeRaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        String urn = extras != null ? extras.getString("urn") : null;
        if (urn != null)
            NorbeRaLaunchFactory.LaunchURN(this, urn, null);

        finish();
    }
}
