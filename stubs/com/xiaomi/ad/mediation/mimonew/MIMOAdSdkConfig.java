// Stand-in for the MiMo ad SDK's settings.
package com.xiaomi.ad.mediation.mimonew;

public class MIMOAdSdkConfig {
    public MIMOAdSdkConfig(boolean debug, boolean staging) {
    }
}
