package edu.valrotra.epo.jamaseis.server;

import com.fendalia.slinkutil.IMiniSeedMessageProcessor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * This class implements methods for creating stream managers.
 */
public class StreamManagerFactory implements StreamManagerConst {
    /**
     * Create a map with the default (512) number of entries
     *
     * @param <K> Map key class
     * @param <V> Map value class
     * @return Map with at least the desired number of entries
     */
    public static <K, V> Map<K, V> createMap() {
        // Uses 512 buckets and the usual 0.75 load factor. It calls the two-argument overload
        // directly, so no capacity is derived from an entry count.
        return createMap(512, 0.75F);
    }

    /**
     * Create a map with the minimum number of entries
     *
     * @param numEntries Number of entries in the map
     * @param <K>        Map key class
     * @param <V>        Map value class
     * @return Map with at least the desired number of entries
     */
    public static <K, V> Map<K, V> createMap(final int numEntries) {
        // The count is scaled by 0.75 and never falls below 512. For example, 1000 entries give
        // ceil(1000 / 0.75) = 1334, while 100 entries give 134, which is raised to 512.
        return createMap(numEntries, 0.75F, 512);
    }

    /**
     * Create a HashMap with the specified capacity and load factor.
     *
     * @param initialCapacity The initial capacity.  The implementation
     *                        performs internal sizing to accommodate this number of elements
     * @param loadFactor      The load factor threshold, used to control
     *                        resizing.  Resizing may be performed when the average number of
     *                        elements per bin exceeds this threshold
     * @param <K>             Map key class
     * @param <V>             Map value class
     * @return Map with the desired number of entries
     */
    public static <K, V> Map<K, V> createMap(final int initialCapacity,
                                             final float loadFactor) {
        return new HashMap<K, V>(initialCapacity, loadFactor);
    }

    /**
     * Create a map with the minimum number of entries
     *
     * @param numEntries       Number of entries in the map
     * @param loadFactor       The load factor threshold, used to control
     *                         resizing.  Resizing may be performed when the average number of
     *                         elements per bin exceeds this threshold
     * @param minInitialCapacity The minimum initial capacity.  The
     *                             implementation performs internal sizing to accommodate this number
     *                             of elements
     * @param <K>                Map key class
     * @param <V>                Map value class
     * @return Map with at least the desired number of entries
     */
    public static <K, V> Map<K, V> createMap(final int numEntries,
                                             final float loadFactor, final int minInitialCapacity) {
        // Dividing by the load factor lets numEntries fit before the map passes its resize
        // threshold. For example, 300 / 0.75 = 400. The load factor must be positive, because
        // HashMap throws IllegalArgumentException otherwise.
        int initialCapacity = (int) Math.ceil(numEntries / loadFactor);
        initialCapacity = Math.max(initialCapacity, minInitialCapacity);
        return createMap(initialCapacity, loadFactor);
    }

    /**
     * Create a stream manager
     *
     * @param file     Stream file
     * @param serverOptions Server options
     * @param miniSeedMessageProcessor SeedLink data processor or <code>null</code>
     * @return StreamManager for the specified file
     */
    public static StreamManager createStreamManager(final File file,
                                                    final ServerOptionsManager serverOptions,
                                                    final IMiniSeedMessageProcessor miniSeedMessageProcessor) {
        StreamManager streamManager;
        // StreamManagerMultiple is chosen only when all three SeedLink receiver settings are
        // given. If the address is empty, the types are empty, or the maximum stream count is zero
        // or less, a single StreamManagerImp is used.
        if (serverOptions.getReceiverSeedLinkAddress().isEmpty() ||
                serverOptions.getReceiverSeedLinkTypes().isEmpty() ||
                (serverOptions.getReceiverSeedLinkMaxNumStreams() <= 0)) {
            streamManager = new StreamManagerImp(file, serverOptions, miniSeedMessageProcessor);
        } else {
            streamManager = new StreamManagerMultiple(file, serverOptions, miniSeedMessageProcessor);
        }
        return streamManager;
    }
}
