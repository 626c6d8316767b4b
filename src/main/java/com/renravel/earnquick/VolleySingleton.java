package com.renravel.earnquick;

import android.content.Context;
import android.graphics.Bitmap;

public class VolleySingleton {

    private static VolleySingleton instance;
    private static Context context;
    private com.android.volley.RequestQueue requestQueue;
    private com.android.volley.toolbox.ImageLoader imageLoader;

    private VolleySingleton(Context context){
        VolleySingleton.context = context.getApplicationContext();
        requestQueue = getRequestQueue();

        imageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue, new com.android.volley.toolbox.ImageLoader.ImageCache() {
            private final android.support.v4.util.LruCache<String, Bitmap> cache = new android.support.v4.util.LruCache<>(20);
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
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

    public com.android.volley.RequestQueue getRequestQueue(){
        if(requestQueue == null){
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(com.android.volley.Request<T> req){
        getRequestQueue().add(req);
    }

    public com.android.volley.toolbox.ImageLoader getImageLoader(){
        return imageLoader;
    }
}
