// Stand-in for the AppsFlyer SDK's request listener (an ad-attribution service that is not rebuilt
// here): only the members that the project calls.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String error);
}
