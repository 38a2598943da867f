package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

/**
 * This class is a wrapper for the <code>SwingWorker</code>
 * and includes UI components for displaying the progress
 * of the worker. At construction time only the message
 * and client code must be specified. To start the background
 * worker, one should call <code>execute</code>. The worker
 * is cancelled by the call of <code>cancel</code>. This class
 * is implemented using the Decorator design pattern.
 * @see SwingWorker
 */
public abstract class SwingWorkerDialog<T, V> implements RunnableFuture<T>
{
   /** The maximum value of the progress bar, 100. */
   private static final int MAXIMUM_PROGRESS_BAR_VALUE = 100;
   /** The minimum value of the progress bar, 0. */
   private static final int MINIUMUM_PROGRESS_BAR_VALUE = 0;

   /** A reference to the parent that will contain the modal dialog. */
   private final Component parent;
   /** The work to be done. */
   private final SwingWorker<T, V> worker;
   /** The progress dialog. */
   private final JamaseisDialog dialog;

   /**
    * Sole constructor.
    * @param parent a reference to the parent that will contain the modal dialog
    * @param labelText the message to be displayed in the dialog
    */
   public SwingWorkerDialog(Component parent, String labelText)
   {
      this.parent = parent;
      // The finally block hides the dialog whether doInBackground returns, throws or is
      // interrupted.
      worker = new SwingWorker<T, V>() {
         @Override
         protected T doInBackground() throws Exception
         {
            try {
               return SwingWorkerDialog.this.doInBackground();
            } finally {
               hide();
            }
         }

         @Override
         protected void done() {
            // SwingWorker calls this on the event dispatch thread once the background work ends,
            // including after cancellation.
            SwingWorkerDialog.this.done();
         }
      };

      // Create the UI components
      final JButton cancelButton = new JButton(TextHandler.getInstance().get("CANCEL"));
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent ae) {
            // Cancels with interruption. The dialog is hidden at once, whether or not the
            // work has started.
            SwingWorkerDialog.this.cancel(true);
         }
      });

      // We will only have a warm and fuzzy feeling when the bar is moving
      final JProgressBar progressBar = new JProgressBar(MINIUMUM_PROGRESS_BAR_VALUE, MAXIMUM_PROGRESS_BAR_VALUE);
      // No progress values are ever set, so the bar only animates and the 0 to 100 range is not
      // used.
      progressBar.setIndeterminate(true);

      final JPanel panel = new JPanel();
      panel.setBorder(jAmaseisBorderFactory.getMediumEmptyBorder());
      panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
      panel.add(progressBar);
      panel.add(cancelButton);
      panel.add(new JLabel(labelText));
      panel.add(progressBar);
      panel.add(cancelButton);

      dialog = JamaseisDialog.createDialog(parent, null, true);
      dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      dialog.getContentPane().add(panel);
   }

   /**
    * Attempts to cancel execution of this task.
    * This attempt will fail if the task has already completed,
    * already been cancelled, or could not be cancelled for some other reason.
    * If successful, and this task has not started when cancel is called,
    * this task should never run. If the task has already started,
    * then the mayInterruptIfRunning parameter determines whether
    * the thread executing this task should be interrupted in
    * an attempt to stop the task. After this method returns,
    * subsequent calls to isDone() will always return true.
    * Subsequent calls to isCancelled() will always return true if this method returns true.
    * @param mayInterruptIfRunning value to decide if the thread
    * executing this task should be interrupted
    * @return{@code false} if the task could not be cancelled,
    * typically because it has already completed normally;
    * {@code true} otherwise
    */
   @Override
   public boolean cancel(boolean mayInterruptIfRunning)
   {
      // The dialog is hidden even when the worker can no longer be cancelled.
      hide();
      return worker.cancel(mayInterruptIfRunning);
   }

   /**
    * The method to be executed in a background thread.
    * Will be implemented in classes deriving from <code>SwingWorkerDialog</code>.
    * @see SwingWorker.doInBackground().
    */
   protected abstract T doInBackground() throws Exception;

   /**
    * Override to perform an action on the Event Dispatch thread
    * after the doInBackground()method has finished executing.
    */
   protected void done() { }

   /**
    * Calls <code>execute</code> on the <code>worker</code> and
    * shows the dialog.
    * @see SwingWorker
    */
   public void execute()
   {
      // The dialog is packed before the worker starts, so its size is fixed before any hide
      // request can arrive.
      dialog.pack();

      // Start the worker then show the progress dialog
      // The cancel button will cancel the worker
      worker.execute();
      // Shown only after the worker has started, so the work is already running if this call
      // blocks.
      dialog.show(parent);
   }

   /**
    * Calls <code>get</code> on the <code>worker</code>
    * @see SwingWorker().get(long, java.util.concurrent.TimeUnit)
    */
   @Override
   public T get() throws InterruptedException, ExecutionException {
      return worker.get();
   }

   @Override
   public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
   {
      return worker.get(timeout, unit);
   }

   /**
    * Hide the dialog. This will be called when done, or when canceled.
    * It needs to be executed on the EDT thread, so the code executes now, or
    * is scheduled immediately on the EDT.
    */
   public void hide() {
      // setVisible must run on the event dispatch thread. Calls from the worker thread are queued
      // there instead.
      if (SwingUtilities.isEventDispatchThread()) {
         dialog.setVisible(false);
      } else {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               dialog.setVisible(false);
            }
         });
      }
   }

   /**
    * Calls <code>isCancelled</code> on the <code>worker</code>
    * @return {@code true} if this task was cancelled before it completed
    * @see SwingWorker().isCancelled
    */
   @Override
   public boolean isCancelled()
   {
      return worker.isCancelled();
   }

   /**
    * Calls <code>isDone</code> on the <code>worker</code>
    * @return{@code true}if this task completed
    * @see SwingWorker().isDone
    */
   @Override
   public boolean isDone()
   {
      return worker.isDone();
   }

   /**
    * Calls <code>run</code> on the <code>worker</code>
    * @see SwingWorker().run
    */
   @Override
   public void run()
   {
      // Runs the work on the calling thread and does not show the dialog, unlike execute.
      worker.run();
   }
}
