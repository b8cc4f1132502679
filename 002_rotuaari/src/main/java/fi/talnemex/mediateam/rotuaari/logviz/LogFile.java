/*
 * Parses a text log into per-user UserData objects. The log is a series of records, each a
 * date-stamp line giving a character count followed by that many characters of XML-like event
 * text. The private constructor reads each stamp line and its block, then hands the block to the
 * parsers in allParsers in order until one returns false. Matching parsers fetch or create the
 * user's UserData through getUserData and record events, locations or age on it. After all input
 * is read, sessions are built for every user, and parse errors are printed rather than thrown, so
 * a failed parse keeps whatever was read before it.
 */
package fi.talnemex.mediateam.rotuaari.logviz;

import electric.xml.Document;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed Rotuaari log file for further analysis.
 * Reads and parsers log files from <code>File</code>s, <code>InputStream</code>s, or <code>BufferedReader</code>s.
 */
public class LogFile {

    /**
     * Shape of the date text in each stamp line: two-digit day, month, four-digit year, a literal
     * T, then 24-hour time with seconds; it is shared by every LogFile instance.
     */
    private static final DateFormat LOG_DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ss");

    /**
     * Parses one log block; returns true if the next parser should be tried.
     */
    private interface LogBlockParser {

        /**
         * The date passed in is the one parsed from the stamp line just before the block.
         */
        boolean parseBlock(String logPart, Date date);

    }

    /**
     * Answers false, meaning handled, for any block whose path element names one of the listed
     * attributes, including the nested sides/s1 image fields; every other block gets true.
     */
    private final LogBlockParser ignoredBlocks = new LogBlockParser() {

        private final Pattern PATTERN = Pattern.compile("/entity/<path>" +
                "(account|address|areasofinterest|bizid|branch|buddies|category|companyurl|conditions|contentLanguages|description|groups|imageurl|keywords|kid|language|logourl|moods|name|online|phone|place|placename|places|range|rejectedWatchers|url|watchers|x|y|" +
                                    "(sides/s1/(sidetype|image/(height|url|width)))" +
                                    ")</path>");

        public boolean parseBlock(String block, Date date) {
            Matcher matcher = PATTERN.matcher(block);

            return !matcher.find();
        }
    };

    /**
     * Records a "QueryEvent" with a null value for a User entity's QueryController record. Under
     * MULTILINE the ^ may match at any line start in the block. Group 1 is the user name up to
     * the '@' of the user id.
     */
    private final LogBlockParser queryBlock = new LogBlockParser() {

        /**
         * matches query records
         *
         */
        private final Pattern PATTERN = Pattern.compile("^" +
                                                        "<logevent>\\s*" +
                                                        "<entityid>fi\\.talnemex\\.mediateam\\.rotuaari\\.datamodel\\.User!([^<@]+)[^<]*</entityid>\\s*" +
                                                        "<sourceid>QueryController</sourceid>\\s*",
                                                        Pattern.MULTILINE | Pattern.DOTALL);

        // Group 1 serves both as the map key and as the event's user name, so the two always
        // agree.
        public boolean parseBlock(String block, Date date) {
            Matcher matcher = PATTERN.matcher(block);
            if (matcher.find()) {
                String username = matcher.group(1);
                UserData userData = getUserData(matcher.group(1));

                // The event is created as an inner instance of this same UserData; its value is
                // null because the pattern captures nothing beyond the user.
                userData.receivedEvent(userData.new RotuaariEvent(username, "QueryEvent", null, date));

                return false;
            }
            else {
                return true;
            }
        }
    };

    /**
     * Handles attribute-change records: group 1 is the user name before '@', group 2 the path text
     * and group 3 the value text. A matching block always returns false, even when its path is
     * none of those handled below.
     */
    private final LogBlockParser attribChangeBlock = new LogBlockParser() {

        /**
         * matches entity attribute change records
         *
         */
        private final Pattern PATTERN = Pattern.compile("^" +
                                                        "<logevent>\\s*" +
                                                        "<entityid>fi\\.talnemex\\.mediateam\\.rotuaari\\.datamodel\\.User!([^<@]+)[^<]*</entityid>\\s*" +
                                                        "<sourceid>class fi.talnemex.mediateam.rotuaari.server.database.EntityDBAccessHandler</sourceid>\\s*" +
                                                        "<versionid>fi.talnemex.mediateam.rotuaari.server.logging.EntityAttributeChangeEvent 0.1</versionid>\\s*" +
                                                        "<body>\\s*" +
                                                         "<path>(.*)</path>\\s*" +
                                                         "<value>(.*)</value>\\s*",
                                                        Pattern.MULTILINE | Pattern.DOTALL);

        // Captures longitude, latitude, altitude and an integer floor; for example 'longitude:1.5
        // latitude:2.5 altitude:0.0 floor: 3' gives floor 3.
        private final Pattern LOCATION_PATTERN = Pattern.compile("longitude:(\\d+.\\d+) latitude:(\\d+\\.\\d+) altitude:(\\d+.\\d+) floor: ([0-9]+)");

        // Finds each Flyer entity id in a value; group 1 is the digit run after the '!'.
        private final Pattern FLYER_ID_PAT = Pattern.compile("fi.talnemex.mediateam.rotuaari.datamodel.Flyer!([0-9]+)");

        public boolean parseBlock(String block, Date date) {
            Matcher matcher = PATTERN.matcher(block);

            if (matcher.find()) {
                UserData userData = getUserData(matcher.group(1));

                // interned so the branches below can compare by identity
                String attrib = matcher.group(2).intern();
                String value = matcher.group(3);

                // auxillary conversions
                if (attrib == "/entity/location") {
                    // A location value becomes a Location stamped with the record's date and
                    // handed to visitedLocation.
                    Matcher locMatch = LOCATION_PATTERN.matcher(value);
                    if (locMatch.find()) {
                        double longitude = Double.parseDouble(locMatch.group(1));
                        double latitude = Double.parseDouble(locMatch.group(2));
                        double altitude = Double.parseDouble(locMatch.group(3));
                        int floor = Integer.parseInt(locMatch.group(4));
                        Location temp = new Location(longitude, latitude, altitude);
                        temp.setFloor(floor);
                        temp.setMeasureTime(date);
                        userData.visitedLocation(temp);
                    }
                    else {
                        // This is thrown inside the constructor's try, so one malformed location
                        // stops the whole parse at this record. Users read so far stay loaded, but
                        // no sessions are built.
                        throw new RuntimeException("Invalid Location record in log.");
                    }
                }
                else if (attrib == "/entity/mood") {
                    // Mood changes are kept as events with the raw value whether or not it is
                    // empty; an empty one only adds a console warning.
                    userData.receivedEvent(userData.new RotuaariEvent(userData.getUsername(), attrib, value, date));
                    if (value.trim().length() == 0) {
                        System.out.println("! Found empty mood in log file!");
                    }
                }
                else if (attrib == "/entity/online") {
                    // ignored
                }
                else if (attrib == "/entity/name") {
                    // ignored
                }
                else if (attrib == "/entity/flyer/received") {
                    Set flyerIds = new HashSet();
                    Matcher idMatcher = FLYER_ID_PAT.matcher(value);
                    // Each flyer id in the value yields its own event whose value is just the
                    // digits, so a value listing three flyers records three events with the same
                    // date.
                    while (idMatcher.find()) {
                        userData.receivedEvent(userData.new RotuaariEvent(userData.getUsername(), attrib, idMatcher.group(1), date));
                    }
                }
                else if (attrib == "/entity/contentLanguages") {
                    // ignored
                }
                else if (attrib == "/entity/age") {
                    // A non-numeric age throws NumberFormatException, which, like a bad location,
                    // ends parsing of the whole log.
                    userData.setAge(Integer.parseInt(value));
                }

                // Reached for every path, including ignored and unknown ones, so a matched change
                // record is never offered to queryBlock.
                return false;
            }
            else {
                return true;
            }
        }
    };

    /**
     * Order matters: attribChangeBlock sees each block first and queryBlock gets only the blocks
     * it rejected. A block that neither accepts is dropped without notice.
     */
    private final LogBlockParser[] allParsers = new LogBlockParser[] {
        attribChangeBlock,
        queryBlock,
    };

    private Document doc;

    /**
     * Maps user name to UserData. Entries are added through getUserData, which creates them on
     * first use.
     */
    private final HashMap _userData = new HashMap();

    public LogFile(File file) throws FileNotFoundException {
        // The File and InputStream constructors own the reader they wrap, so it is closed after
        // parsing; the BufferedReader constructor leaves closing to its caller.
        this(new BufferedReader(new FileReader(file)), true);
    }

    public LogFile(InputStream in) throws IOException {
        this(new BufferedReader(new InputStreamReader(in)), true);

    }

    /**
     * Parses a log from a BufferedReader.  This works in an eventish way, as follows:
     * <ul>
     * <li>each log entry starts with a date stamp line giving the size of the following block
     * <li>the log block parsers are applied to the block
     * <li>log events are stored into UserData objects
     * </ul>
     */
    public LogFile(BufferedReader in) {
        this(in, false);
    }

    private LogFile(BufferedReader in, boolean closeWhenDone) {
        // Group 1 is the date text, group 2 the block's declared length and group 3 a dotted
        // numeric source address.
        final Pattern DATE_STAMP_LINE = Pattern.compile("^([-0-9]+T[0-9:]+)\\s+(\\d+)\\s+bytes from ([.0-9]*)\\s*(.*)");

        final int DATE_GROUP = 1;
        final int SIZE_GROUP = 2;
        final int SOURCE_GROUP = 3;


        // lineno counts stamp lines, which is the number of log entries. offset only feeds the
        // corruption message and sums each stamp line's length plus its block length.
        int lineno = 0;
        int offset = 0;

        try {
            System.out.println("Parsing..");
            long start = System.currentTimeMillis();

            char[] buffer = new char[1024];

            // Runs while the reader reports input ready. Each pass must begin exactly at a stamp
            // line, so any other text aborts with the offset reached so far.
            while (in.ready()) {
                String line = in.readLine();
                ++lineno;

                Matcher matcher = DATE_STAMP_LINE.matcher(line);
                if (!matcher.find()) {
                    throw new RuntimeException("Log corrupt - unexpected line at offset " + offset + ":\n" + line);
                }

                Date date = LOG_DATE_FORMAT.parse(matcher.group(DATE_GROUP));

                // One character beyond the declared size is read as well: a stamp giving 300 reads
                // 301 characters into the block.
                int bytes = Integer.parseInt(matcher.group(SIZE_GROUP)) + 1;

                // The buffer only grows, either doubling or jumping to the exact need if that is
                // larger: with 1024 chars, a 3000-char block gives max(2048, 3000) = 3000.
                if (bytes > buffer.length) {
                    buffer = new char[Math.max(buffer.length * 2, bytes)];
                }

                int got = 0;
                // read may return fewer characters than asked, so it loops until the count is met;
                // at end of input it stops early and the block is shorter.
                while (got < bytes) {
                    int n = in.read(buffer, got, bytes - got);
                    if (n < 0) {
                        break;
                    }
                    got += n;
                }
                String block = new String(buffer, 0, got);

                for (int i = 0; i < allParsers.length; ++i) {
                    boolean cont = allParsers[i].parseBlock(block, date);

                    if (!cont) {
                        break;
                    }

                    if (i + 1 == allParsers.length) {
                    }
                }

                offset += line.length() + bytes;

            }

            System.err.println("Took " + (System.currentTimeMillis() - start) + "ms. to read " + lineno + " log entries.");

            System.out.println("Loaded " + _userData.size() + " users.");

            // all users now loaded, process and order the sessions
            int sessions = 0;

            // session gap and timeout, in ms
            start = System.currentTimeMillis();

            // Sessions are built only after every record is in, so each user's full event and
            // location history is in place before createSessions runs.
            for (Iterator i = _userData.values().iterator() ; i.hasNext() ; ) {
                UserData userData = (UserData) i.next();
                // The arguments are 1,200,000 ms (20 minutes) and 7,200,000 ms (two hours), in the
                // order named by the comment above.
                userData.createSessions(1200 * 1000, 120 * 60 * 1000);
                sessions += userData.getSessions().size();
            }

            System.out.println("Calculated " + sessions + " sessions.");
            System.err.println("Took " + (System.currentTimeMillis() - start) + "ms. to calculate sessions");
        }
        catch (Exception e) {
            System.out.println("Log parsing failed: " + e);
            e.printStackTrace();
        }
        finally {
            if (closeWhenDone) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    /**
     * Look up or create: this never returns null, and an unknown name gets a fresh empty UserData
     * stored under it, so the parsers need no existence check.
     */
    public UserData getUserData(String username) {
        UserData result = (UserData) _userData.get(username);

        if (result == null) {
            result = new UserData(username);
            _userData.put(username, result);
        }

        assert result != null;
        return result;
    }

    /**
     * @return an unmodifiable List of the Location objects sampled from this user
     */
    public List getLocations(String username) {
        // Unlike getUserData this creates no entry. The name must already be known; otherwise the
        // lookup gives null, which is dereferenced and throws NullPointerException.
        UserData userData = (UserData) _userData.get(username);
        return Collections.unmodifiableList(userData.getLocations());
    }

    public Set getUsernames() {
        return Collections.unmodifiableSet(_userData.keySet());
    }
    
    public Set getUserData() {
        // Returns a read-only snapshot: the values are copied into a new set, so users added later
        // are not seen through it.
        return Collections.unmodifiableSet(new HashSet(_userData.values()));
    }
    
}
