package edu.valrotra.epo.jamaseis.datamanager;

import edu.valrotra.epo.jamaseis.common.FileConstants;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.sacfile.SacFile;
import edu.valrotra.epo.jamaseis.time.JamaseisCalendar;

import java.io.File;
import java.io.FileFilter;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Comparator;

/**
 * <p>
 * A Utility class that takes care of generating SAC file names and directories
 * and provides methods for parsing the components of SAC file paths.</p>
 */
public class FileNameGenerator implements FileConstants, TimeConstants {

    /**
     * Accepts numerically named directories, or numerically named non-empty
     * SAC files.
     */
    private static class SacFileFilter implements FileFilter {

        private static final String NORMAL_REGEX = "[0-9]+";
        private final boolean fileFlag;

        private final String regex;

        public SacFileFilter(boolean fileFlag) {
            this.fileFlag = fileFlag;
            if (fileFlag) {
                regex = NORMAL_REGEX + ".sac";
            } else {
                regex = NORMAL_REGEX;
            }
        }

        @Override
        public boolean accept(File file) {
            // With fileFlag only regular files pass; without it only directories pass.
            if (file.isFile() != fileFlag) {
                return false;

            }
            if (!file.getName().matches(regex)) {
                return false;

            }
            // A file whose length gives zero points per SacFile.getNumPoints is rejected even if
            // its name matches.
            if (fileFlag && SacFile.getNumPoints(file.length()) == 0) {
                return false;
            }
            return true;
        }
    }

    /**
     * Sorts descending by the number in the name, e.g. 12, 3, 1. A name that fails to parse counts
     * as 0 and sorts after all positive numbers.
     */
    private static Comparator<File> sacFilenameComparator = new Comparator<File>() {

        @Override
        public int compare(File o1, File o2) {
            int v1 = parseSacFilename(o1.getName());
            int v2 = parseSacFilename(o2.getName());
            return (v1 < v2) ? 1 : ((v1 == v2) ? 0 : -1);
        }
    };

    private static File[] getFiles(File dir, boolean fileFlag) {
        SacFileFilter filter = new SacFileFilter(fileFlag);
        File[] files = dir.listFiles(filter);
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, sacFilenameComparator);
        return files;
    }

    /**
     * Walks year, month, day and hour from newest to oldest and returns the first file that opens
     * read-only with at least one point. Returns null if there is none. Files that fail to open
     * are skipped.
     */
    public static SacFile getLast(String uniqueId) {
        JamaseisOptions options = JamaseisOptions.getInstance();
        File sourceDir = options.getDataLocation(uniqueId);
        File[] yearDirs = getFiles(sourceDir, false);
        for (File yearDir : yearDirs) {
            File[] monthDirs = getFiles(yearDir, false);
            for (File monthDir : monthDirs) {
                File[] dayDirs = getFiles(monthDir, false);
                for (File dayDir : dayDirs) {
                    File[] hourFiles = getFiles(dayDir, true);
                    for (File hourFile : hourFiles) {
                        try {
                            SacFile sacFile = SacFile.openExistingFile(hourFile, "r");
                            if (sacFile.getNumPoints() == 0) {
                                continue;
                            }
                            return sacFile;
                        } catch (Exception e) {
                            // do nothing; not a SAC file
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the directory where the SAC files for the given station on the
     * specified day are stored.
     *
     * @param time
     * @param stationID
     *
     * @return The directory path for the given epoch time and station.
     */
    public synchronized static String getSacDirectory(long time, String stationID) {
        int year = JamaseisCalendar.computeYear(time);
        // Directory month names run from 1 to 12, since parseSacPath passes them to
        // LocalDateTime.of. The +1 moves computeMonth's result into that range.
        int month = JamaseisCalendar.computeMonth(time) + 1;
        int day = JamaseisCalendar.computeDay(time, true);

        JamaseisOptions options = JamaseisOptions.getInstance();
        return options.getDataLocationDirPath(stationID, year, month, day);
    }

    /**
     * Returns the absolute filename for the SAC file corresponding to the given
     * epoch time and station name.
     *
     * @param time
     * @param stationID
     *
     * @return The absolute filename for the SAC file corresponding to the given
     * epoch time and station name.
     */
    public synchronized static String getSacFilePath(long time, String stationID) {
        int hour = JamaseisCalendar.computeHour(time);
        // The hour is appended with no padding or separator, e.g. hour 7 gives <dir>7.sac.
        return getSacDirectory(time, stationID) + hour + ".sac";
    }

    /**
     * Returns the integer value of the string passed in or 0 upon failure.
     *
     * @param s The string to parseSacFilename.
     */
    private static int parseSacFilename(String s) {
        // Any parse failure, including a number beyond the int range, yields 0.
        try {
            if (s.endsWith(".sac")) {
                s = s.substring(0, s.length() - ".sac".length());
            }
            return Integer.parseInt(s);
        } catch (Exception ex) {
            return 0;
        }
    }

    /*
     * Turns a SAC file or directory path (.../year/month/day/hour.sac) into a
     * timestamp. With startFlag the earliest time covered by the path is
     * returned, otherwise the last millisecond covered by it. The part of the
     * path before the time components is appended to stationID, if given.
     */
    public static long parseSacPath(String s, final boolean startFlag, final StringBuilder stationID) {
        int index = 0;
        int start = 0;
        int end = 0;
        int[] values = null;
        try {
            // Separators are normalised so the '/' searches below work on any platform.
            s = UtilFns.replaceFileSeparatorCharacters(s);

            // Reads four components right to left: hour, day, month, year. Afterwards start and
            // end bracket the single component just before the year.
            if (s.endsWith(".sac")) {
                values = new int[4];
                end = s.length() - ".sac".length();
                start = s.lastIndexOf('/', end - 1) + 1;
                values[index++] = UtilFns.parseInt(s, start, end);
                end = start - 1;
                start = s.lastIndexOf('/', end - 1) + 1;
                values[index++] = UtilFns.parseInt(s, start, end);
                end = start - 1;
                start = s.lastIndexOf('/', end - 1) + 1;
                values[index++] = UtilFns.parseInt(s, start, end);
                end = start - 1;
                start = s.lastIndexOf('/', end - 1) + 1;
                values[index++] = UtilFns.parseInt(s, start, end);
                end = start - 1;
                start = s.lastIndexOf('/', end - 1) + 1;
            } else {
                // Reads up to three components right to left, stopping when no '/' remains. index
                // ends as the count read.
                end = s.length();
                start = s.lastIndexOf('/', end - 1) + 1;
                values = new int[3];
                index = 0;
                while ((index < values.length) && (start > 0)) {
                    values[index] = UtilFns.parseInt(s, start, end);
                    end = start - 1;
                    start = s.lastIndexOf('/', end - 1) + 1;
                    index++;
                }
            }
        } catch (NumberFormatException e) {
        } catch (Exception ex) {
            // Other failures return 0 below.
            values = null;
        }
        if (values == null) {
            return 0;
        }

        LocalDateTime ldt = null;
        int year, month = 1, dayOfMonth = 1, hour = 0, minute = 0;
        long epochMilliOffset = 0;

        // index is how many time components were read: 1 = year, 2 = year/month, 3 = day, 4 =
        // hour.
        switch (index) {
        case 1:
            year = values[0];
            // An end time for a year or month is the next period's start minus 1 ms. For example,
            // month 12 of 2020 rolls over to 2021-01-01 and then goes back 1 ms.
            if (!startFlag) {
                year++;
                epochMilliOffset = -1;
            }
            break;
        case 2:
            year = values[1];
            month = values[0];
            if (!startFlag) {
                if (++month > 12) {
                    month -= 12;
                    year++;
                }
                epochMilliOffset = -1;
            }
            break;
        case 3:
            year = values[2];
            month = values[1];
            dayOfMonth = values[0];
            if (!startFlag) {
                // 86399999 is 24 × 3600 × 1000 − 1, the last millisecond of the day. 3599999 below
                // is the last millisecond of the hour.
                epochMilliOffset = 86399999L;
            }
            break;

        case 4:
            year = values[3];
            month = values[2];
            dayOfMonth = values[1];
            hour = values[0];
            if (!startFlag) {
                epochMilliOffset = 3599999L;
            }
            break;

        default:
            return 0;
        }

        // Fields outside calendar range make LocalDateTime.of throw DateTimeException, which
        // reaches the caller.
        ldt = LocalDateTime.of(year, month, dayOfMonth, hour, minute);
        if (ldt == null) {
            return 0;
        }
        // Path components are read as UTC.
        long epochMilli = ldt.toInstant(ZoneOffset.UTC).toEpochMilli();
        if (!startFlag) {
            epochMilli += epochMilliOffset;
        }
        if (stationID != null) {
            // Only the one path component before the time components is appended, e.g.
            // .../ST01/2020/3/5/7.sac gives ST01.
            stationID.append(s, start, end);
        }
        return epochMilli;
    }
}
