/*
 * Runs each command on its own newly started thread, with no pooling or queueing.
 */
package edu.valrotra.epo.jamaseis.common;

import java.util.concurrent.Executor;

public class ThreadPerTaskExecutor implements Executor
{

   @Override
   public void execute(Runnable command)
   {
      new Thread(command).start();
   }

}
