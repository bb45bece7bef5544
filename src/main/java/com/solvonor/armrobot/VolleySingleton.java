package com.solvonor.armrobot;

import android.app.Application;
import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * Application subclass holding a single request queue backed by a disk cache and an
 * HttpURLConnection network stack.
 */
public class VolleySingleton extends Application {

    //Objeto Volley
    private RequestQueue queue;

    //Contexto
    private Context context;

    //Cache
    private Cache cache;

    //Network
    private Network network;

    //Instancia para obtener context de forma estática
    SolvoNor chef = new SolvoNor();

    public VolleySingleton() {

        // Needs SolvoNor.getContext() to return a context already when this runs, because
        // getCacheDir is called on it right away.
        this.context = SolvoNor.getContext();

        // The cache is capped at 1024*1024 = 1,048,576 bytes (1 MiB).
        cache = new DiskBasedCache(context.getCacheDir(), 1024*1024);
        this.network = new BasicNetwork(new HurlStack());

        // The queue is created but not started. Requests wait until startQueue is called.
        this.queue = new RequestQueue(cache, network);


    }

    public void addRequest(Request peticion){
        this.queue.add(peticion);
    }

    public void startQueue(){
        this.queue.start();
    }

    public RequestQueue getQueue() {
        return this.queue;
    }

    public void stopQueue(){
        this.queue.stop();
    }
}
