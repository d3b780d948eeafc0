// Stand-in for the ad/engagement library's server settings, showing no ads: there are no ad ids.
package app.server.v2;

public class Slave {
    public static String ADMOB_BANNER_ID_STATIC = "";
    public static String ADMOB_FULL_ID_STATIC = "";
}
