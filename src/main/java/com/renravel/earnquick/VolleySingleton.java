package com.renravel.earnquick;

import android.content.Context;
import android.graphics.Bitmap;

public class VolleySingleton {

    private static VolleySingleton instance;
    private static Context context;
    private com.android.volley.o requestQueue;
    private com.android.volley.toolbox.h imageLoader;

    private VolleySingleton(Context context){
        VolleySingleton.context = context;
        requestQueue = getRequestQueue();

        imageLoader = new com.android.volley.toolbox.h(requestQueue, new com.android.volley.toolbox.h.b() {
            private final android.support.v4.g.f<String, Bitmap> cache = new android.support.v4.g.f<>(20);
            @Override
            public Bitmap a(String url) {
                return cache.get(url);
            }

            @Override
            public void a(String url, Bitmap bitmap) {
                cache.put(url,bitmap);
            }
        });
    }

    public static synchronized VolleySingleton getInstance(Context context){
        if (instance == null){
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public com.android.volley.o getRequestQueue(){
        if(requestQueue == null){
            requestQueue = com.android.volley.toolbox.o.a(context.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(com.android.volley.n<T> req){
        getRequestQueue().a(req);
    }

    public com.android.volley.toolbox.h getImageLoader(){
        return imageLoader;
    }
}
