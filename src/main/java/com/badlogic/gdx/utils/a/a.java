package com.badlogic.gdx.utils.a;

import com.badlogic.gdx.utils.h;
import com.badlogic.gdx.utils.k;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class a implements h {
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
   public <T> b<T> a(final c<T> task) {
      if(this.a.isShutdown()) {
         throw new k("Cannot run tasks on an executor that has been shutdown (disposed)");
      } else {
         return new b<T>(this.a.submit(new Callable<T>() {
            public T call() {
               return task.d();
            }
         }));
      }
   }

   /**
    * Queued tasks still run after shutdown. This blocks until they finish, with no practical time
    * limit, and an interrupt becomes k with the cause kept.
    */
   public void d() {
      this.a.shutdown();

      try {
         this.a.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
         throw new k("Couldn\'t shutdown loading thread", e);
      }
   }
}
