/*
 * Holds one process-wide Volley request queue and image loader. getInstance creates the instance
 * on its first call, from the given context's application context, so every screen that adds a
 * request shares the same queue. The image loader uses that queue with a small in-memory bitmap
 * cache.
 */
package com.renravel.earnquick;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    /**
     * Created lazily in the synchronized getInstance. The Context passed on later calls is
     * ignored.
     */
    private static VolleySingleton instance;
    private static Context context;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    /**
     * Stores the application context before building the queue, because getRequestQueue reads this
     * static context when the queue is still null.
     */
    private VolleySingleton(Context context){
        VolleySingleton.context = context.getApplicationContext();
        requestQueue = getRequestQueue();

        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so LruCache counts entries. It keeps at most 20 bitmaps
            // keyed by URL and evicts the least recently used one.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);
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

    public RequestQueue getRequestQueue(){
        if(requestQueue == null){
            // Volley.newRequestQueue also starts the queue's dispatcher threads, so this runs once
            // per process.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req){
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader(){
        return imageLoader;
    }
}
