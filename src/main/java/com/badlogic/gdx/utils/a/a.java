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

public class a implements Disposable {
   private final ExecutorService a;

   public a(int threadCount, final String name) {
      // All pool threads share one name and are daemons, so pending tasks never keep the JVM
      // alive.
      this.a = Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
         public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
         }
      });
   }

   /**
    * Once d() has shut the pool down, this throws k. Otherwise task.d() runs on a pool thread and
    * its result is reached through the returned b.
    */
   public <T> AsyncResult<T> a(final AsyncTask<T> task) {
      if(this.a.isShutdown()) {
         throw new GdxRuntimeException("Cannot run tasks on an executor that has been shutdown (disposed)");
      } else {
         return b(this.a.submit(new Callable<T>() {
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
   private static <T> AsyncResult<T> b(Future<T> future) {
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
    * limit, and an interrupt becomes k with the cause kept.
    */
   public void dispose() {
      this.a.shutdown();

      try {
         this.a.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
         throw new GdxRuntimeException("Couldn\'t shutdown loading thread", e);
      }
   }
}
