/*
 * Checks CameraPermissionsPresenterIMPL's permission flow against a plain Robolectric activity. A
 * view stub records each callback the presenter makes as a word in m_shown, and each test compares
 * that whole sequence after driving the presenter with permission states set on Robolectric's
 * shadows. The first test makes a request with no rationale flagged, then one with a rationale,
 * then delivers a grant; the second feeds denial results, including an empty result array and an
 * unknown request code.
 */
package com.fendaria.cgm.activities.barcodeScanning.cameraPermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The camera permission flow in front of barcode scanning, on a real activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraPermissionsPresenterTest
{
    /**
     * Callbacks are kept in call order, and the assertions compare the whole list, so an extra or
     * reordered callback fails the test.
     */
    private final List<String> m_shown = new ArrayList<>();
    private Activity m_activity;
    private CameraPermissionsPresenter m_presenter;

    @Before
    public void setUp()
    {
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
        m_presenter = new CameraPermissionsPresenterIMPL(new CameraPermissionsView()
        {
            @Override public Activity getViewActivity() { return m_activity; }
            @Override public void showRequestCameraPermissionsSnackBar() { m_shown.add("rationale"); }
            @Override public void showRequestPermissionDialog() { m_shown.add("dialog"); }
            @Override public void showCameraPermissionsGrantedSnackBar() { m_shown.add("granted"); }
            @Override public void openPermissionsDisabledDialog() { m_shown.add("disabled"); }
            @Override public void returnToPreviousView() { m_shown.add("back"); }
            @Override public void startBarcodeScanning() { m_shown.add("scan"); }
        });
    }

    @Test
    public void asksUntilGrantedThenScans()
    {
        assertFalse(m_presenter.hasCameraPermissions());
        // With no rationale flagged this request yields "dialog"; once the shadow says a rationale
        // should show, the same call yields "rationale" instead.
        m_presenter.requestPermissions();
        shadowOf(m_activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        m_presenter.requestPermissions();

        shadowOf(m_activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(m_presenter.hasCameraPermissions());
        // A granted result under the presenter's own request code must produce "granted" and then
        // "scan".
        m_presenter.onRequestPermissionResult(CameraPermissionsPresenterIMPL.REQUEST_CAMERA_PERMISSIONS,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("dialog", "rationale", "granted", "scan"), m_shown);
    }

    @Test
    public void aDenialGoesBackAndDontAskAgainPointsToSettings()
    {
        String[] camera = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Together the three results must yield exactly "disabled" then "back", so the grant under
        // request code 99 must not lead to "granted" or "scan".
        m_presenter.onRequestPermissionResult(CameraPermissionsPresenterIMPL.REQUEST_CAMERA_PERMISSIONS, camera, denied);
        shadowOf(m_activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        m_presenter.onRequestPermissionResult(CameraPermissionsPresenterIMPL.REQUEST_CAMERA_PERMISSIONS, camera, new int[0]);
        m_presenter.onRequestPermissionResult(99, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("disabled", "back"), m_shown);
    }
}
