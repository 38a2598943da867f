package edu.valrotra.epo.jamaseis.streamview;

import edu.valrotra.epo.jamaseis.UI.jAmaseisSplashScreen;
import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.ObservableBasic;
import edu.valrotra.epo.jamaseis.datamanager.JamaseisDataManager;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.SerialReader;
import edu.valrotra.epo.jamaseis.device.SerialReaderFactory;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.network.dmc.DmcConnection;
import edu.valrotra.epo.jamaseis.network.filedata.FileDataConnection;
import edu.valrotra.epo.jamaseis.network.filedata.FileDataSubType;
import edu.valrotra.epo.jamaseis.network.receiver.ReceiverConnection;
import edu.valrotra.epo.jamaseis.network.sender.SenderConnection;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.options.JamaseisSourceOptions;
import edu.valrotra.epo.jamaseis.time.TimeCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.logging.log4j.Logger;

/**
 * The model behind the stream view: the data sources built from the saved source options (one per
 * used slot, at most six), the first time displayed, the selection and the time under the mouse.
 * Observers get an updateType for each change.
 * <p>
 * Each source is started as its kind needs: a local source reads its serial port through a serial
 * reader shared by all sources on that port (one channel each, in source order), a remote source
 * receives from the server, and a DMC source (SeedLink or web services) runs its DMC connection. A
 * source that shares data gets a sender, and one that sends screenshots a screenshot thread. The
 * sources are rebuilt when the saved sources change and take the saved data forms when those change.
 */
public final class StreamModel extends ObservableBasic implements Observer
{
   /**
    * Kinds of change passed to notifyObservers. SOURCE_ADDED stands for any change of the source
    * list, including removals and moves.
    */
   public enum updateType
   {
      FIRST_TIME_CHANGED,
      MOUSE_TIME_CHANGED,
      SELECTION_CHANGED,
      SELECTION_CLEARED,
      SOURCE_ADDED
   }

   private static final Logger logger = JamaseisLog.getLogger(StreamModel.class);

   /** The maximum number of sources, one per slot of the saved source options. */
   private static final int MAX_SOURCES = 6;

   private static StreamModel theInstance;

   /**
    * Returns the model, building and starting its sources on the first call.
    *
    * @param parent the splash screen at start (it then shows the progress), a component or null
    * @return the model
    */
   public static synchronized StreamModel getInstance(Object parent)
   {
      if (theInstance == null)
      {
         if (parent instanceof jAmaseisSplashScreen)
         {
            ((jAmaseisSplashScreen) parent).setLabelText("Starting data sources");
         }
         theInstance = new StreamModel();
      }
      return theInstance;
   }

   private final JamaseisSourceOptions sourceOptions = JamaseisSourceOptions.getInstance();

   /** Replaced as a whole, never changed in place, so readers may keep the list they got. */
   private volatile List<DataSource> sources = Collections.emptyList();

   /** Used only while the update is paused; otherwise the start follows the current time. */
   private volatile long firstTimeDisplayed;

   private volatile boolean pauseUpdate;

   private volatile long mouseTime;

   private volatile Selection selection;

   private StreamModel()
   {
      sourceOptions.addObserver(this);
      buildSources();
   }

   /**
    * Moves the display by the offset. Reaching the present turns the update on again, and any
    * earlier start pauses it.
    */
   public void addFirstTimeOffset(long offset)
   {
      setFirstTimeDisplayed(getFirstTimeDisplayed() + offset);
   }

   /**
    * Builds the sources of the saved options again, unless the same sources are saved, in which
    * case only their data forms are read again.
    */
   private synchronized void buildSources()
   {
      // Slots without a gap keep a source's index equal to its slot, which the data forms use.
      sourceOptions.cleanupSources();
      final List<ISourceProperties> propsList = new ArrayList<>();
      final List<DataForm> formList = new ArrayList<>();
      for (int index = 0; index < MAX_SOURCES; index++)
      {
         final ISourceProperties props = getSourceProperties(index);
         // A local slot with missing settings is left out; the options log why.
         if (props != null)
         {
            propsList.add(props);
            formList.add(sourceOptions.getDataForm(index));
         }
      }

      final List<DataSource> oldSources = sources;
      final List<ISourceProperties> oldPropsList = new ArrayList<>();
      for (final DataSource dataSource : oldSources)
      {
         oldPropsList.add(dataSource.getSourceProperties());
      }
      if (!oldSources.isEmpty() && oldPropsList.equals(propsList))
      {
         setDataForms(formList);
         return;
      }

      // The old sources release their ports and files before the new ones open them.
      closeSources(oldSources);
      final List<DataSource> newSources = new ArrayList<>();
      for (int index = 0; index < propsList.size(); index++)
      {
         newSources.add(createDataSource(propsList.get(index), formList.get(index)));
      }
      sources = Collections.unmodifiableList(newSources);

      final Map<String, SerialReader> serialReaders = new HashMap<>();
      final Map<String, Integer> channelCounts = new HashMap<>();
      for (final DataSource dataSource : newSources)
      {
         startSource(dataSource, serialReaders, channelCounts);
      }
      logger.info("{} data source(s) started", newSources.size());

      // A selection names a source by its index, which may now be another source.
      selection = null;
      notifyObservers(updateType.SELECTION_CLEARED);
      notifyObservers(updateType.SOURCE_ADDED);
   }

   public void clearSelection()
   {
      selection = null;
      notifyObservers(updateType.SELECTION_CLEARED);
   }

   /**
    * Stops and closes every source, as at exit.
    */
   public synchronized void close()
   {
      closeSources(sources);
      sources = Collections.emptyList();
   }

   /**
    * Unwanted sources stop their connections and readers; their data managers are closed and
    * dropped so that a later source with the same properties opens its hour file again.
    */
   private static void closeSources(List<DataSource> list)
   {
      for (final DataSource dataSource : list)
      {
         dataSource.setUnwanted();
         dataSource.close();
         JamaseisDataManager.remove(dataSource.getSourceProperties());
      }
   }

   private static DataSource createDataSource(ISourceProperties props, DataForm dataForm)
   {
      final JamaseisDataManager dataManager = JamaseisDataManager.get(props);
      if (props instanceof LocalSourceProperties)
      {
         return new LocalDataSource((LocalSourceProperties) props, dataManager, dataForm);
      }
      if (props instanceof RemoteSourceProperties)
      {
         return new RemoteDataSource((RemoteSourceProperties) props, dataManager, dataForm);
      }
      return new DMCDataSource((DmcSourceProperties) props, dataManager, dataForm);
   }

   /**
    * Fills the list with the serial ports that no source of this model uses, except the port of
    * the given source, which stays available to it while it is edited.
    *
    * @param serialPorts the list to add the ports to
    * @param localProps the source being edited, or null
    */
   public void getAvailableSerialPorts(List<String> serialPorts, LocalSourceProperties localProps)
   {
      DeviceManager.getInstance().getSerialPorts(serialPorts);
      for (final DataSource dataSource : sources)
      {
         if (dataSource instanceof LocalDataSource)
         {
            final String commPort = ((LocalDataSource) dataSource).getLocalSourceProps().getCommPort();
            if (localProps == null || !commPort.equals(localProps.getCommPort()))
            {
               serialPorts.remove(commPort);
            }
         }
      }
   }

   /**
    * @param index a source index
    * @return the source at the index
    * @throws IllegalArgumentException if there is no source at the index
    */
   public DataSource getDataSource(int index)
   {
      final List<DataSource> list = sources;
      if (index < 0 || index >= list.size())
      {
         throw new IllegalArgumentException("no source at index " + index);
      }
      return list.get(index);
   }

   /**
    * @return the start of the display: the saved start while paused, otherwise the start that
    * shows the present on the last lines
    */
   public long getFirstTimeDisplayed()
   {
      if (pauseUpdate)
      {
         return firstTimeDisplayed;
      }
      return TimeCalculator.calculateStartTime();
   }

   /**
    * @return the time under the mouse, 0 when the mouse is not over a helicorder
    */
   public long getMouseTime()
   {
      return mouseTime;
   }

   /**
    * @return the selection, or null if there is none
    */
   public Selection getSelection()
   {
      return selection;
   }

   private ISourceProperties getSourceProperties(int index)
   {
      if (sourceOptions.isLocalSource(index))
      {
         return sourceOptions.getLocalSourceProperties(index);
      }
      if (sourceOptions.isRemoteSource(index))
      {
         return sourceOptions.getRemoteSourceProperties(index);
      }
      if (sourceOptions.isDmcSource(index))
      {
         return sourceOptions.getDMCSourceProperties(index);
      }
      return null;
   }

   /**
    * @return the sources in slot order; the list does not change
    */
   public List<DataSource> getSources()
   {
      return sources;
   }

   public boolean isAutoUpdate()
   {
      return !pauseUpdate;
   }

   public boolean isEmpty()
   {
      return sources.isEmpty();
   }

   private void setDataForms(List<DataForm> formList)
   {
      final List<DataSource> list = sources;
      for (int index = 0; index < list.size(); index++)
      {
         list.get(index).setDataForm(formList.get(index));
      }
   }

   /**
    * Sets the start of the display. Zero, or a start that reaches the present, shows the present
    * and turns the update on; an earlier start pauses the update there.
    *
    * @param time the start time, or 0 for the present
    * @return the start time now displayed
    */
   public long setFirstTimeDisplayed(long time)
   {
      final long presentTime = TimeCalculator.calculateStartTime();
      if (time == 0L || time >= presentTime)
      {
         time = presentTime;
         pauseUpdate = false;
      }
      else
      {
         firstTimeDisplayed = time;
         pauseUpdate = true;
      }
      notifyObservers(updateType.FIRST_TIME_CHANGED);
      return time;
   }

   public void setMouseTime(long time)
   {
      if (mouseTime != time)
      {
         mouseTime = time;
         notifyObservers(updateType.MOUSE_TIME_CHANGED);
      }
   }

   /**
    * Pausing keeps the present start in place; resuming follows the present again.
    */
   public void setPauseUpdate(boolean pause)
   {
      if (pause && !pauseUpdate)
      {
         firstTimeDisplayed = TimeCalculator.calculateStartTime();
      }
      pauseUpdate = pause;
      notifyObservers(updateType.FIRST_TIME_CHANGED);
   }

   public void setSelection(Selection newSelection)
   {
      selection = newSelection;
      notifyObservers(updateType.SELECTION_CHANGED);
   }

   private static void startThread(Runnable runnable, String name, DataSource dataSource)
   {
      new Thread(runnable, name + "_" + dataSource.getUniqueId()).start();
   }

   private static void startSource(DataSource dataSource, Map<String, SerialReader> serialReaders,
      Map<String, Integer> channelCounts)
   {
      final ISourceProperties props = dataSource.getSourceProperties();
      if (dataSource instanceof LocalDataSource)
      {
         final LocalSourceProperties localProps = (LocalSourceProperties) props;
         final String commPort = localProps.getCommPort();
         if (!serialReaders.containsKey(commPort))
         {
            // Retries until the port opens or the source is closed.
            serialReaders.put(commPort, SerialReaderFactory.createSerialReader(commPort,
               localProps.getDeviceType().getSampleInterval(), null, -1));
         }
         final SerialReader serialReader = serialReaders.get(commPort);
         final int channelIndex = channelCounts.merge(commPort, 1, Integer::sum) - 1;
         if (serialReader != null)
         {
            ((LocalDataSource) dataSource).init(serialReader, channelIndex);
         }
      }
      else if (dataSource instanceof RemoteDataSource)
      {
         startThread(new ReceiverConnection((RemoteDataSource) dataSource,
            JamaseisOptions.getInstance().getServerAddress()), "Receiver", dataSource);
      }
      else
      {
         startThread(new DmcConnection((DMCDataSource) dataSource), "DmcConnection", dataSource);
      }

      if (props.isSendingData())
      {
         startThread(new SenderConnection(dataSource), "Sender", dataSource);
         if (props.isSendingScreenshots())
         {
            // The server's screenshot folder gets them through a file data connection.
            startThread(new FileDataConnection(dataSource, FileDataSubType.SCREENSHOT), "FileData", dataSource);
         }
      }
      // Local sources have a screenshot flag; the others send when they have an interval.
      if (dataSource.isLocalSource() ? props.isSendingScreenshots() : props.getScreenShotInterval() > 0)
      {
         startThread(new ScreenShotThread(dataSource), "ScreenShot", dataSource);
      }
   }

   @Override
   public void update(Observable o, Object arg)
   {
      if (arg == JamaseisSourceOptions.updateType.SOURCE_CHANCE
         || arg == JamaseisSourceOptions.updateType.DATA_FORM_CHANGE)
      {
         buildSources();
      }
   }
}
