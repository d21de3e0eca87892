// Stand-in for the AppsFlyer SDK's conversion listener (an ad-attribution service that is not rebuilt
// here): only the members that the project calls.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> data);

    void onConversionDataFail(String error);
}
