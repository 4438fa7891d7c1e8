/*
 * Runs a cache-then-network load, reporting each stage to one OnDoneListener as a Resource.
 * Construction alone starts it: loading(null) on the caller's thread, then on the disk executor
 * the cached value is read, posted to the main thread as loading(cached) and passed to
 * shouldFetch. Next comes success(cached), or createCall's outcome: saved, reloaded and posted as
 * success, or sent as error(message, cached).
 */
package com.ixvofen.upsave.network;

import com.ixvofen.upsave.helpers.AppExecutors;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.listeners.OnEventListener;

public abstract class NetworkBoundResource <ResultType>{
    OnDoneListener<Resource<ResultType>> onDoneListener;
    AppExecutors appExecutors;

    public NetworkBoundResource(AppExecutors appExecutors, OnDoneListener<Resource<ResultType>> onDoneListener){
        this.onDoneListener = onDoneListener;
        this.appExecutors = appExecutors;

       // Show Loading Status first
       onDoneListener.onSuccess(Resource.loading(null));

       appExecutors.diskIO().execute(new Runnable() {
           @Override
           public void run() {
               // Load cache from DB
               ResultType db = loadFromDb();
               //Post loading status with cached data
               appExecutors.mainThread().execute(new Runnable() {
                   @Override
                   public void run() {
                       NetworkBoundResource.this.onDoneListener.onSuccess(Resource.loading(db));
                   }
               });
               //Check if should fetch from server
               if(shouldFetch(db)) {
                   // Runs on the disk thread, so createCall is invoked there.
                   fetchFromNetwork(db);
               } else {
                  appExecutors.mainThread().execute(new Runnable() {
                      @Override
                      public void run() {
                          onDoneListener.onSuccess(Resource.success(db));
                      }
                  });
               }
           }
       });
    }

    protected abstract boolean shouldFetch(ResultType data);
    protected abstract void createCall(ResultType data, OnEventListener<ResultType> callback);
    protected abstract void saveCallResult(ResultType data);
    protected abstract ResultType loadFromDb();


    /**
     * Success data is what loadFromDb returns after saveCallResult, not the network object itself.
     */
    private void fetchFromNetwork(ResultType db) {
        createCall(db, new OnEventListener<ResultType>() {
            @Override
            public void onSuccess(ResultType object) {
                appExecutors.diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        saveCallResult(object);
                        // Shadows the outer cached value with the freshly reloaded one.
                        ResultType db = loadFromDb();
                        appExecutors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                onDoneListener.onSuccess(Resource.success(db));
                            }
                        });
                    }
                });
            }

            // Unlike the other emissions, the error is not posted to the main thread; it arrives
            // on whatever thread createCall invokes the callback.
            @Override
            public void onFailure(String message) {
                //show error
                onDoneListener.onSuccess(Resource.error(message,db));
            }
        });
    }

}
