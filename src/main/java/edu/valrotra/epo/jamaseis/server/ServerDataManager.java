/*
 * Keeps a time-ordered window of data messages for one stream. For local streams, or whenever a
 * processor is supplied, it also feeds each message to a miniSEED manager that can answer queries
 * older than the window. add trims old messages from the head before appending at the tail, using
 * either the receiver back-fill amount or, when that is zero, the miniSEED manager's last time
 * stamp as the cutoff. getAllSince uses the miniSEED path for times before the window and
 * otherwise iterates the window. getLastTimeStamp falls back to the miniSEED manager when the
 * window is empty. The deque is a ConcurrentLinkedDeque, so its weakly consistent iterators do not
 * throw ConcurrentModificationException while messages are added or trimmed.
 */
package edu.valrotra.epo.jamaseis.server;

import com.fendalia.slinkutil.AbstractMessageManager;
import com.fendalia.slinkutil.IMessageManager;
import com.fendalia.slinkutil.IMiniSeedMessageProcessor;
import com.fendalia.slinkutil.IMiniSeedMsg;
import com.fendalia.slinkutil.MiniSeedMsgHldr;

import edu.valrotra.epo.jamaseis.datamanager.DataConverter;
import edu.valrotra.epo.jamaseis.datamanager.DataMessageIterator;
import edu.valrotra.epo.jamaseis.datamanager.IDataMessage;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.miniseed.MiniSeedMessageManager;

import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Holds data messages for a particular stream.
 */
public final class ServerDataManager
{
    /**
     * Oldest message at the head, newest at the tail; add only appends at the tail and only
     * removes from the head.
     */
    private final Deque<IDataMessage> dataMessages;
    
    /**
     * Either both this and messageManager are null or both are set; every use of messageManager in
     * this class checks for null first.
     */
    private final MiniSeedMessageManager miniSeedMessageManager;
    private final IMessageManager messageManager;
    private final StreamInfo streamInfo;
    /**
     * Subtracted directly from message time stamps, so it must be in the same units; zero switches
     * trimming to the miniSEED manager's last time stamp.
     */
    private final long receiverBackFillAmount;
    private final ServerOptionsManager serverOptions;
    
    public ServerDataManager(final StreamInfo streamInfo, final ServerOptionsManager serverOptions,
            final long receiverBackFillAmount, final IMiniSeedMessageProcessor miniSeedMessageProcessor)
    {
        this.streamInfo = streamInfo;
        this.receiverBackFillAmount = receiverBackFillAmount;
        dataMessages = new ConcurrentLinkedDeque<IDataMessage>();
        this.serverOptions = serverOptions;
        // The managers stay null only when no processor is given and the stream is remote or
        // unknown; a supplied processor forces them to be built for any stream type.
        if (miniSeedMessageProcessor == null)
        {
            switch (streamInfo.getStreamType())
            {
                case REMOTE:
                case REMOTE_AVAILABLE:
                case REMOTE_UNAVAILABLE:
                case UNKNOWN:
                    miniSeedMessageManager = null;
                    messageManager = null;
                    // The early return still leaves both final manager fields definitely assigned,
                    // as null.
                    return;
                default:
                    break;
            }
        }
        miniSeedMessageManager = new MiniSeedMessageManager(streamInfo, serverOptions);
        // Queries are delegated to miniSeedMessageManager, and each miniSEED message goes first to
        // the caller's processor and then into that store.
        messageManager = new AbstractMessageManager(streamInfo, serverOptions)
        {
            
            @Override
            public Iterator<IDataMessage> getAllSince(final long time)
            {
                return miniSeedMessageManager.getAllSince(time);
            }
            
            @Override
            public long getLastTimeStamp()
            {
                return miniSeedMessageManager.getLastTimeStamp();
            }
            
            @Override
            public void processMiniSeedMessage(final IMiniSeedMsg miniSeedMsg)
            {
                // The captured processor can be null here, because local stream types reach this
                // point without one.
                if (miniSeedMessageProcessor != null)
                {
                    miniSeedMessageProcessor.processMiniSeedMessage(miniSeedMsg);
                }
                miniSeedMessageManager.processMiniSeedMessage(miniSeedMsg);
            }
        };
    }
    
    public void add(final IDataMessage theMessage)
    {
        // On an empty deque peekFirst gives null, so the first message is appended with no
        // trimming.
        IDataMessage firstDataMessage = dataMessages.peekFirst();
        if (firstDataMessage != null)
        {
            long mostRecentTime = theMessage.getLastTimeStamp();
            long newestTimeOfOldestSegment = firstDataMessage.getLastTimeStamp();
            long cutoffTime;
            // Example with back-fill 60000 and a new message ending at 1,000,000: the cutoff is
            // 940,000, so head messages ending before 940,000 are dropped.
            if (receiverBackFillAmount == 0 && messageManager != null)
            {
                cutoffTime = messageManager.getLastTimeStamp();
            }
            else
            {
                cutoffTime = mostRecentTime - receiverBackFillAmount;
            }
            // Strict comparison keeps a message that ends exactly at the cutoff; the loop stops
            // when the deque empties or the head ends at or after the cutoff.
            while (cutoffTime > newestTimeOfOldestSegment)
            {
                dataMessages.removeFirst();
                firstDataMessage = dataMessages.peekFirst();
                if (firstDataMessage == null)
                {
                    break;
                }
                newestTimeOfOldestSegment = firstDataMessage.getLastTimeStamp();
            }
        }
        // Appended after trimming, so the new message is kept even when the cutoff lies past its
        // own time stamp.
        dataMessages.add(theMessage);
        if (messageManager != null)
        {
            // A bit width of zero sends the raw sample array as a miniSEED holder, but only if the
            // manager also implements IMiniSeedMessageProcessor; otherwise the message is
            // converted to a Segment.
            if (theMessage.getBitWidth() == 0 && messageManager instanceof IMiniSeedMessageProcessor)
            {
                MiniSeedMsgHldr miniSeedMsgHldr = new MiniSeedMsgHldr(streamInfo, serverOptions,
                        theMessage.getFirstTimeStamp(), theMessage.getLastTimeStamp(), theMessage.getDelta(),
                        theMessage.getMessageDataArray(), theMessage.getNumSamples());
                ((IMiniSeedMessageProcessor) messageManager).processMiniSeedMessage(miniSeedMsgHldr);
            }
            else
            {
                Segment segment = DataConverter.makeSegment(theMessage);
                messageManager.processMessage(segment);
            }
        }
    }
    
    public Iterator<IDataMessage> getAllSince(final long time)
    {
        // Times newer than the newest known stamp are rejected first, so callers must wait until
        // data exists at that time.
        if (time > getLastTimeStamp())
        {
            throw new IllegalStateException("there is no data after the given time stamp (" + time
                    + ". Make sure you call waitForData on that time before you call getAllSince");
        }
        if (time < 0)
        {
            throw new IllegalArgumentException("time cannot be less than 0");
        }
        IDataMessage firstDataMessage = dataMessages.peekFirst();
        // The miniSEED store is tried only when the window is empty or the time precedes its first
        // message; if that iterator has nothing, the window is used instead.
        if ((firstDataMessage == null || time < firstDataMessage.getFirstTimeStamp()) && messageManager != null)
        {
            Iterator<IDataMessage> miniSEEDit = messageManager.getAllSince(time);
            if (miniSEEDit.hasNext())
            {
                return miniSEEDit;
            }
        }
        // The iterator wraps the live deque, so it can see messages added or trimmed while it is
        // in use.
        Iterator<IDataMessage> it = new DataMessageIterator(dataMessages.iterator(), time);
        return it;
    }
    
    public long getLastTimeStamp()
    {
        // With an empty window and no miniSEED manager the result is 0, which makes getAllSince
        // reject every positive time.
        final IDataMessage lastDataMessage = dataMessages.peekLast();
        if (lastDataMessage == null)
        {
            if (messageManager == null)
            {
                return 0;
            }
            return messageManager.getLastTimeStamp();
        }
        return lastDataMessage.getLastTimeStamp();
    }
    
    /**
     * Returns null for remote or unknown streams built without a processor.
     */
    public MiniSeedMessageManager getMiniSeedMessageManager()
    {
        return miniSeedMessageManager;
    }
}
