// Stand-in for AppsFlyer's AppsFlyerConversionListener (obfuscated name c): install data loaded, install failure, app open attribution.
package com.appsflyer;

import java.util.Map;

public interface c {
    void a(Map<String, String> conversionData);

    void a(String errorMessage);

    void b(Map<String, String> attributionData);
}
