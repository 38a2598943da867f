package edu.valrotra.epo.jamaseis.common;

import edu.valrotra.epo.jamaseis.datamanager.DataMessage;
import edu.valrotra.epo.jamaseis.datamanager.IDataMessage;
import edu.valrotra.epo.jamaseis.datamanager.SampleCompressor;
import edu.valrotra.epo.jamaseis.datamanager.SegmentBuffer;
import edu.valrotra.epo.jamaseis.datamanager.SegmentUtils;

/**
 * Abstract base class for various implementations of generating test data.
 *
 *
 */
public abstract class TestData {
    private static final int FIFTY = 50;

    private static final int NUM_SAMPLES = 1;

    /**
     * 166 ms gives about six messages per second.
     */
    private static final int ONE_SIXTH_SECOND_IN_MILLISECONDS = 166;

    private static final double SEVEN_HUNDRED_TWENTY = 720.0;

    private static final int TEN = 10;

    private static final double TWENTY_ONE_THOUSAND_SIX_HUNDRED = 21600.0;

    /**
     * Returns an implementation of TestData depending on the value of {@linkplain JamaseisProperties.Key#JAMASEIS_TEST}.
     *
     * @return an implementation of TestData
     */
    public static TestData createTestData() {
        String testDataType = getTestDataType();

        return createTestData(testDataType);
    }

    /**
     * Returns an implementation of TestData depending on the test data type.
     *
     * @return an implementation of TestData
     */
    public static TestData createTestData(String testDataType) {
        // Matching ignores case; null or any other value selects the default sine wave.
        if ((testDataType != null) && testDataType.equalsIgnoreCase("minute")) {
            return new TestData() {

                @Override
                public float getValue(long time) {
                    int minute = TimeUtilFns.computeMinute(time);
                    int hour = TimeUtilFns.computeHour(time);

                    // The minute of the hour, negated on even hours: 14:25 gives -25 and 15:25
                    // gives 25. On an even hour, minute 0 gives -0.0f.
                    float value = minute;

                    if ((hour % 2) == 0) {
                        value *= -1;
                    }

                    return value;
                }

            };
        } else if ((testDataType != null) && testDataType.equalsIgnoreCase("ms")) {
            return new TestData() {

                @Override
                public float getValue(long time) {
                    int minute = TimeUtilFns.computeMinute(time);
                    int hour = TimeUtilFns.computeHour(time);
                    int second = TimeUtilFns.computeSecond(time);
                    int ms = TimeUtilFns.computeMillisecond(time);

                    // Packs the digits as MMSSmmm: minute 12, second 34, ms 567 gives
                    // (1200+34)*1000+567 = 1234567. The largest value, 5959999, is below 2^24, so
                    // float holds it exactly.
                    float value = (minute * 100 + second) * 1000 + ms;

                    if ((hour % 2) == 0) {
                        value *= -1;
                    }

                    return value;
                }

            };
        } else {
            // Default implementation.
            return new TestData() {

                @Override
                public float getValue(long time) {
                    // Two sines with periods of about 135,717 and 4,524 time units (2π·21600 and
                    // 2π·720), amplitudes 50 and 10. Each is truncated toward zero to int, so the
                    // sum stays within ±60.
                    int bigwave = (int) (FIFTY * Math.sin((1 / TWENTY_ONE_THOUSAND_SIX_HUNDRED) * time));
                    int littlewave = (int) (TEN * Math.sin((1 / SEVEN_HUNDRED_TWENTY) * time));

                    return bigwave + littlewave;
                }

            };
        }
    }

    /**
     * Returns the value of the preference {@linkplain JamaseisProperties.Key#JAMASEIS_TEST}.
     *
     * @return the value of the preference
     */
    public static String getTestDataType() {
        return JamaseisProperties.getProperty(JamaseisProperties.Key.JAMASEIS_TEST);
    }

    // The segment and sample compressor objects.
    private SampleCompressor sc;
    private SegmentBuffer segment;

    /**
     * Returns a single sample data message for the specified time.
     *
     * @param time
     * time of sample
     *
     * @return single sample data message for the specified time
     */
    public IDataMessage getMessage(long time) {
        // The one-sample segment and the compressor are created on the first call and reused by
        // every later call on this instance.
        if (segment == null) {
            segment = new SegmentBuffer();
            segment.setSamples(new float[NUM_SAMPLES]);
            sc = new SampleCompressor();
        }

        segment.setFirstTimeStamp(time);
        segment.setSample(0, getValue(time));
        sc.compress(segment);

        // First and last time are the same because each message carries a single sample.
        double delta = SegmentUtils.getDelta(time, time, NUM_SAMPLES);

        // Get compressed data from the sample compressor class, and compressed
        // data bit width from sample compresor object too.
        // Create the data message.
        return DataMessage.makeDataMessage(time, time, delta, sc.getCompressedData(), NUM_SAMPLES, sc.getBitWidth());
    }

    /**
     * Returns the number of milliseconds between messages returned by calling getMessage().
     *
     * @return the number of milliseconds between messages returned by calling getMessage()
     */
    public int getPeriod() {
        return ONE_SIXTH_SECOND_IN_MILLISECONDS;
    }

    /**
     * Returns the test data value at the specified time.
     *
     * @param time
     * the time of the desired test data value
     *
     * @return the test data value at the specified time
     */
    public abstract float getValue(long time);

    /**
     * Causes the current thread to sleep for the number of milliseconds returned by {@linkplain #getPeriod()}.
     *
     * @throws InterruptedException
     * if another thread has interrupted the current thread
     */
    public void sleep() throws InterruptedException {
        // Uses getPeriod(), so a subclass that overrides it also changes the sleep interval.
        Thread.sleep(getPeriod());
    }
}
