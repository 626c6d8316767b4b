/*
 * Handles install-referrer broadcasts. It URL-decodes the "referrer" extra and splits it into
 * key/value pairs with parseParams. The "utm_source" value is saved under "subid3_affliate" in
 * "Mypref", where InstallsPoints_BG later reads it.
 */
package com.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class InstallReferrer extends BroadcastReceiver {
    SharedPreferences prefs;
    public Map<String,String> parseParams(String referrer){
        Map<String,String> params=new HashMap<String,String>();
        // For "utm_source=abc&utm_medium=x" this yields {utm_source=abc, utm_medium=x}. The limit
        // of 2 keeps later "=" in the value, so "a=b=c" maps a to "b=c". A pair without "=" makes
        // index 1 throw, and onReceive catches it.
        String values[]=referrer.split("&");

        if(values.length>0){
            for(String value:values)
                params.put(value.split("=",2)[0],value.split("=",2)[1]);
        }else {
            params.put(referrer.split("=")[0],referrer.split("=")[1]);
        }

        return params;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");

        try {
            // A null extra makes decode throw; the catch leaves referrer null and the null check
            // below skips parsing.
            referrer = URLDecoder.decode(referrer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs=context.getSharedPreferences("Mypref",Context.MODE_PRIVATE);
        System.out.println("This is working 1 "+referrer);
        if(referrer!=null) {

            try {

                // If "utm_source" is absent, null is stored, which removes the key, and readers
                // then fall back to their own default.
                String aff_sub = parseParams(referrer).get("utm_source");
                System.out.println("This is working 2 "+aff_sub);
                SharedPreferences.Editor editor=prefs.edit();
                editor.putString("subid3_affliate",aff_sub);
                editor.commit();

            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }
}
