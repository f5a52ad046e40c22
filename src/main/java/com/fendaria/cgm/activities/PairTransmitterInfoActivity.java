/*
 * Shows the transmitter pairing introduction and moves on to the serial number scan screen.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class PairTransmitterInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair_transmitter_intro);
    }

    //////////////
    // onClicks //
    //////////////

    public void onEnterTransmitterSNClick(View v) {
        // The flag is passed on unchanged and defaults to false when the caller did not set it.
        boolean TransmitterNotFound = getIntent().getBooleanExtra("FromTransmitterNotFound", false);
        Intent intent = new Intent(PairTransmitterInfoActivity.this, TransmitterSnScanActivity.class);
        intent.putExtra("FromTransmitterNotFound", TransmitterNotFound);
        startActivity(intent);
    }
}
