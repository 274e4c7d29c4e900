// Stand-in for the ads SDK's AdsConfig (package com): the app-wide count of plays that the ad check reads.
package com;

public class AdsConfig {

    public static int ADS_PLAY_COUNTER = 0;
}
