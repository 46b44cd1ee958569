/*
 * Registers a Play Store package, a resolvable install-referrer service and its binding on
 * Robolectric's device, so a referrer client reaches referrerService.
 */
package stubs.playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

/** Puts a Play Store with the install-referrer stand-in on Robolectric's device. */
public final class PlayStoreDevice {
    private static final String PACKAGE = "com.android.vending";
    private static final String NAME = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";

    public static void install(Application app, InstallReferrerService referrerService) {
        ComponentName service = new ComponentName(PACKAGE, NAME);
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = PACKAGE;
        playStore.versionCode = 80837300; // the oldest Play Store that the referrer library accepts
        shadowOf(app.getPackageManager()).installPackage(playStore);
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = PACKAGE;
        resolved.serviceInfo.name = NAME;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolved);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, referrerService);
    }
}
