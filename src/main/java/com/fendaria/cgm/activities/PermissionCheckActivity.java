/*
 * Asks for coarse location permission and closes itself once the permission is held. The positive
 * button either requests the permission or, if the user earlier chose not to be asked again, shows
 * a dialog that opens the app's system settings. The result callback starts the CGM services when
 * the permission is granted. On a refusal that the system will no longer prompt for, it records
 * the never-ask-again choice.
 */
package com.fendaria.cgm.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.provider.CgmService;

public class PermissionCheckActivity extends Activity
{
    /**
     * Request code matched in onRequestPermissionsResult to recognize this activity's own request.
     */
    private static final int REQUEST_LOCATION = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_check);
    }

    private boolean isLocationPermissionAvailable()
    {
        return checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Exit when granted.
        if (isLocationPermissionAvailable()) {
            finish();
        }
    }

    public void onClickPositive(View v)
    {
        CgmService provider = ActivitiesConnections.instance().getCGMProvider();

        // Once the system stops showing the prompt, requestPermissions returns a denial without
        // asking, so the user is sent toward settings instead.
        if (provider.getKeyValues().hasSelectedNeverAskAgainLocation())
        {
            showDialogToGotoSettings();
            return;
        }

        provider.getKeyValues().setHasSelectedNeverAskAgainLocation(false);

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_LOCATION);
    }

    public void onClickNegative(View v)
    {
    }

    private void showDialogToGotoSettings()
    {
        DexDialogBuilder builder = new DexDialogBuilder(this);
        builder.setContentText(R.string.permission_activity_do_not_show_again);
        builder.setPositiveButton(getResources().getString(R.string.go_to_settings), (view) -> {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
        ).show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == REQUEST_LOCATION)
        {
            // An empty grantResults array counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                ActivitiesConnections.instance().getCGMProvider().startServices();
                finish();
            } else {
                // A refusal with no rationale to show means the system will not prompt again, so
                // the choice is stored and the settings dialog is shown. A refusal that still
                // allows a rationale leaves the screen as it is for another try.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    CgmService provider = ActivitiesConnections.instance().getCGMProvider();
                    provider.getKeyValues().setHasSelectedNeverAskAgainLocation(true);
                    showDialogToGotoSettings();
                }
            }
        }
    }
}
