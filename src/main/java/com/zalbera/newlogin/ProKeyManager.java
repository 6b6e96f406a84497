/*
 * Keeps a pro flag and a trial flag in memory; isPro is true if either is set, and setPro also
 * hands the new value to DataUnit.save under the key isPro.
 */
package com.zalbera.newlogin;

import android.content.Context;

public class ProKeyManager {
    private static boolean Pro = false;
    private static boolean trail = false;

    public static boolean isPro(){
        return Pro || trail;
    }

    public static void setPro(Context context,boolean pro){
        Pro = pro;
        DataUnit.save(context,"isPro",String.valueOf(pro));
    }

    static void setTrail(){
        trail = true;
    }
}
