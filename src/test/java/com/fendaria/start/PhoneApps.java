package com.fendaria.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The phone's own apps that the app's implicit intents go to, for the start command and the tests:
 * with Robolectric checking started activities against what is installed (as Android does), an
 * intent that no installed activity takes throws ActivityNotFoundException, so these activities
 * stand for the phone's browser, dialer, mail app, contacts, permission controller, settings and
 * Bluetooth, and the system's chooser. They are registered on the system's package manager, so
 * that the app need not be created first.
 */
public final class PhoneApps
{
    private PhoneApps()
    {
    }

    public static void install()
    {
        Context system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
        ShadowPackageManager phone = shadowOf(system.getPackageManager());
        add(phone, "browser", filter(Intent.ACTION_VIEW, "http", "https"));
        add(phone, "dialer", filter(Intent.ACTION_DIAL, "tel"), filter(Intent.ACTION_CALL, "tel"));
        IntentFilter mail = IntentFilter.create(Intent.ACTION_SEND, "message/rfc822");
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        add(phone, "mail", mail, filter(Intent.ACTION_SENDTO, "mailto"));
        add(phone, "contacts", filter(Intent.ACTION_PICK, "content"));
        // Android sends the permission request to its permission controller's package
        String controller = system.getPackageManager().buildRequestPermissionsIntent(new String[] {"android.permission.CAMERA"}).getPackage();
        add(phone, controller, new ComponentName(controller, controller + ".GrantPermissionsActivity"),
                filter(PackageManager.ACTION_REQUEST_PERMISSIONS));
        add(phone, "settings", filter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package"),
                filter(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, "package"), filter(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        add(phone, "chooser", filter(Intent.ACTION_CHOOSER));
    }

    private static void add(ShadowPackageManager phone, String app, IntentFilter... filters)
    {
        add(phone, app, new ComponentName("com.phone." + app, "com.phone." + app + ".MainActivity"), filters);
    }

    private static void add(ShadowPackageManager phone, String app, ComponentName activity, IntentFilter... filters)
    {
        phone.addActivityIfNotPresent(activity);
        for (IntentFilter filter : filters)
        {
            phone.addIntentFilterForActivity(activity, filter);
        }
    }

    private static IntentFilter filter(String action, String... schemes)
    {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes)
        {
            filter.addDataScheme(scheme);
        }
        return filter;
    }
}
