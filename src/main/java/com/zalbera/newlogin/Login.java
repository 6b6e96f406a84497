/*
 * Decides whether the app runs in trial, pro or free mode. autoCheck first grants a 30-minute
 * trial counted from the first recorded check. It then loads the cached isPro flag into
 * ProKeyManager, and if that says pro it starts a background thread that re-verifies the stored
 * username and password against a file on the server named by R.string.Repertory. check performs
 * the same remote verification for LoginActivity and reports the result as a status code.
 * Verification succeeds when the fetched body decrypts with the password as the AES-CBC key.
 */
package com.zalbera.newlogin;

import android.content.Context;
import android.widget.Toast;

public class Login {
    /*
    付款后的激活处理类
     */

    public byte check(Context context, String Path, String KEY) {
        boolean invalid;
        try {
            Http http = new Http();
            // The URL is built as the Repertory prefix, then this app's package name, a slash and
            // Path; the username is used as the file name.
            http.setGet(context.getString(R.string.Repertory) + context.getPackageName()+"/" + Path).run();
            if (http.getCode() == 404) {
                return -4;
            } else {
                invalid = (Decryption.AESCBC(KEY, http.getBody(), "0123456789abcdef").equals("ERROR"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -3;
        }
        if (invalid) {
            return -5;
        }
        return 0;
    }

    private boolean trailCheck(Context context){
        // The first call stores the current time, so the trial clock starts at the first launch
        // that reaches this check and is never reset afterwards.
        if(DataUnit.read(context,"install_date")==null){
            DataUnit.save(context,"install_date",String.valueOf(System.currentTimeMillis()));
        }

        String installDate = DataUnit.read(context,"install_date");
        long elapsed = System.currentTimeMillis()-Long.parseLong(installDate);
        // 1000*60*30 ms is 30 minutes. For example, an elapsed time of 750000 ms divides to 12
        // whole minutes, so the toast shows 18 minutes remaining.
        if(elapsed<=1000*60*30){
            ProKeyManager.setTrail();
            Toast.makeText(context,"剩余试用时间:"+(30-(int)(elapsed/(1000*60)))+"分钟",Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private void localCheck(final Context context){
        // Boolean.valueOf returns false for null or any text other than true, so a missing or
        // undecodable isPro entry leaves the app non-pro.
        ProKeyManager.setPro(context, Boolean.valueOf(DataUnit.read(context, "isPro")));
    }

    /**
     * The return value drives the retry loop in autoCheck and is true only when the request
     * throws, so only exceptions are retried. A 404, failed decryption, success and missing
     * credentials all return false and end the loop, after setting pro accordingly.
     */
    private boolean netCheck(final Context context){
        if(DataUnit.read(context, "username")!= null&&DataUnit.read(context, "password")!= null) {
            try {
                Http http = new Http();
                http.setGet(context.getString(R.string.Repertory) + context.getPackageName()+"/" + DataUnit.read(context, "username")).run();
                if (http.getCode() == 404) {
                    ProKeyManager.setPro(context,false);
                    return false;
                } else {
                    String outcome = Decryption.AESCBC(DataUnit.read(context, "password"), http.getBody(), "0123456789abcdef");
                    if (outcome.equals("ERROR")) {
                        ProKeyManager.setPro(context, false);
                        return false;
                    } else {
                        ProKeyManager.setPro(context, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }else {
            ProKeyManager.setPro(context,false);
        }
        return false;
    }

    public void autoCheck(final Context context) {
        if(trailCheck(context)){
            return;
        }
        localCheck(context);
        // Network verification runs only when the cached flag already says pro, so this path can
        // revoke pro status but never newly grant it.
        if (ProKeyManager.isPro()) {
            new Thread() {
                @Override
                public void run() {
                    // retry every 30 seconds while the network check fails
                    while (netCheck(context)){
                        try {
                            Thread.sleep(1000 * 30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

}
