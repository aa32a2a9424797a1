package com.longtailvideo.jwplayer.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs a Callable on the handler's thread and hands its result to the caller, who blocks until
 * then. Called on that thread itself, it runs at once, as waiting there would never end.
 */
public final class MainThreadCall<T> {
  private final Handler handler;
  private final Callable<T> callable;

  public MainThreadCall(Handler handler, Callable<T> callable) {
    this.handler = handler;
    this.callable = callable;
  }

  public T getResult() {
    final FutureTask<T> task = new FutureTask<T>(callable);
    if (Looper.myLooper() == handler.getLooper()) {
      task.run();
    } else {
      handler.post(task);
    }
    try {
      return task.get();
    } catch (InterruptedException | ExecutionException e) {
      throw new RuntimeException(e);
    }
  }
}
