/*
 * Bundles link strings with three checks that take a Context and ask system services about
 * connectivity and location. Each method looks up its service on every call and keeps no state
 * between calls, so the order of calls does not matter. The link strings are instance fields
 * rather than static ones, so a caller needs a Global object to read them, and overwriting one
 * changes only that object.
 */
package com.valdetro.home.global;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class Global {

    public String TERMSANDCONDITION_AR = "https://content.app-host.example/ar/terms&conditions.pdf";
    public String PRIVACYANDPOLICY_AR = "https://content.app-host.example/ar/privacypolicy.pdf";
    public String TERMSANDCONDITION_EN = "https://content.app-host.example/en/terms&conditions.pdf";
    public String PRIVACYANDPOLICY_EN = "https://content.app-host.example/en/privacypolicy.pdf";
    public String USERMANUAL_EN = "https://content.app-host.example/en/UserManual.pdf";
    public String USERMANUAL_AR = "https://content.app-host.example/ar/UserManual.pdf";
    public String TESTRESULTINFIRMATION_AR = "https://covid19awareness.sa/";
    public String TESTRESULTINFIRMATION_EN = "https://covid19awareness.sa/en/home-page";

    /**
     * Looks only at the active network. A null result, meaning no active network, gives false. Any
     * exception from the lookup, including the one from a null manager, is printed and turned into
     * false.
     */
    public boolean hasNetworkAccess(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Scans every network the manager reports and counts only those whose type name matches WIFI
     * or MOBILE, ignoring case. A connected network of any other type, such as one named ETHERNET,
     * leaves both flags false, so the method returns false.
     */
    public boolean isInternetAvailable(Context context) {
        boolean isWifiConn = false;
        boolean isMobileConn = false;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connMgr.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {

            // Each if has the next if as its whole body, so a network sets its flag only when its
            // type matches and it is connected.
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))

                if (netInfo.isConnected())
                    isWifiConn = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))

                if (netInfo.isConnected())
                    isMobileConn = true;
        }
        // The flags are plain booleans, so the non-short-circuit | gives the same result as ||:
        // true when either kind was connected.
        return isWifiConn | isMobileConn;
    }

    public Boolean isLocationEnabled(Context context) {
        // From API level 28 the location manager answers directly; older versions read the secure
        // setting instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isLocationEnabled();
        } else {
            // When the setting is absent, the default LOCATION_MODE_OFF is returned, so a missing
            // value counts as disabled.
            int mode = Settings.Secure.getInt(
                    context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);
            return (mode != Settings.Secure.LOCATION_MODE_OFF);
        }
    }
}
