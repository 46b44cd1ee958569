// Stand-in for the Play Store's install-referrer service (a device service, not served): it answers
// the referrer that the Play Store kept for this install.
package stubs.playstore;

import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public class InstallReferrerService extends IGetInstallReferrerService.Stub {
    private final String referrer;

    public InstallReferrerService(String referrer) {
        this.referrer = referrer;
    }

    @Override
    public Bundle c(Bundle request) {
        // The request is ignored and no click or install timestamps are answered, unlike the Play
        // Store.
        Bundle answer = new Bundle();
        answer.putString("install_referrer", referrer);
        return answer;
    }
}
