package com.valdetro.home.activities.Location;

import android.content.Context;

public class Util {
    public static void schedulerJob(Context context) {
    }
}
