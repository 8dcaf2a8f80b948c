package com.badlogic.gdx.utils.a;

import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.async.AsyncResult;
import com.badlogic.gdx.utils.async.AsyncTask;

import java.lang.reflect.Constructor;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class AsyncExecutor implements Disposable {
   private final ExecutorService executor;

   public AsyncExecutor(int threadCount, final String name) {
      // All pool threads share one name and are daemons, so pending tasks never keep the JVM
      // alive.
      this.executor = Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
         public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
         }
      });
   }

   /**
    * Once dispose() has shut the pool down, this throws GdxRuntimeException. Otherwise task.call()
    * runs on a pool thread and its result is reached through the returned AsyncResult.
    */
   public <T> AsyncResult<T> submit(final AsyncTask<T> task) {
      if(this.executor.isShutdown()) {
         throw new GdxRuntimeException("Cannot run tasks on an executor that has been shutdown (disposed)");
      } else {
         return wrap(this.executor.submit(new Callable<T>() {
            public T call() throws Exception {
               return task.call();
            }
         }));
      }
   }

   /**
    * AsyncResult's constructor is package-private, so the result of submit is wrapped through it
    * reflectively.
    */
   @SuppressWarnings("unchecked")
   private static <T> AsyncResult<T> wrap(Future<T> future) {
      try {
         Constructor<AsyncResult> constructor = AsyncResult.class.getDeclaredConstructor(Future.class);
         constructor.setAccessible(true);
         return constructor.newInstance(future);
      } catch (ReflectiveOperationException e) {
         throw new GdxRuntimeException("Couldn\'t wrap the task result", e);
      }
   }

   /**
    * Queued tasks still run after shutdown. This blocks until they finish, with no practical time
    * limit, and an interrupt becomes GdxRuntimeException with the cause kept.
    */
   public void dispose() {
      this.executor.shutdown();

      try {
         this.executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
         throw new GdxRuntimeException("Couldn\'t shutdown loading thread", e);
      }
   }
}
