/*
 * Persists crash events as files under per-session directories and lists stored reports and
 * session ids for later processing. persistEvent encodes the event to JSON, writes it under a
 * counter-numbered name, then trims the session's directory to the configured maximum.
 * listAllEventFiles returns priority reports ahead of normal ones. The static helpers do the raw
 * UTF-8 file reading and writing and the deletion.
 */
package app.crashlytics.events;

import settings.SessionSettings;

import sorting.FileNameComparator;

import common.FileFilter;
import common.ReportIdProvider;

import model.CrashEvent;

import serialization.EventTransform;

import strings.Strings;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

/** Responsible for storing & retrieving event data from the filesystem. */
public final class EventStore {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static final EventTransform EVENT_TRANSFORMER = new EventTransform();

    public static final int MAX_EVENT_FILES = 15;

    public static final FileNameComparator FILE_COMPARATOR = new FileNameComparator(4);

    public static final FileFilter FILE_FILTER = new FileFilter(2);

    // Incrementing counter to mark events order
    public final AtomicInteger eventCounter = new AtomicInteger(0);
    public final FileStore fileStore;
    public final com.google.android.gms.internal.consent_sdk.b_2 settingsSource;
    public final ReportIdProvider logger;

    public EventStore(FileStore fileStore
            , com.google.android.gms.internal.consent_sdk.b_2 settingsSource, ReportIdProvider logGenerator) {
        this.fileStore = fileStore;
        this.settingsSource = settingsSource;
        this.logger = logGenerator;
    }

    /**
     * The result of delete is ignored, so a file that cannot be removed is skipped without notice.
     */
    public static void deleteFiles(List<File> files) {
        for (File file : files) {
            file.delete();
        }
    }

    public static String readFile(File file) throws IOException {
        byte[] buffer = new byte[8192];
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try (FileInputStream inputStream = new FileInputStream(file)) {
            int read;
            // read returns -1 at end of stream, which ends the loop; bytes are gathered first, so
            // multi-byte UTF-8 characters split across buffer reads still decode correctly.
            while ((read = inputStream.read(buffer)) > 0) {
                bos.write(buffer, 0, read);
            }
            return new String(bos.toByteArray(), UTF8);
        }
    }

    public static void writeFile(File file, String contents) throws IOException {
        // A FileOutputStream opened this way truncates an existing file, and the writer is closed,
        // flushing its buffer, even if write throws.
        try (OutputStreamWriter out =
                     new OutputStreamWriter(new FileOutputStream(file), UTF8)) {
            out.write(contents);
        }
    }

    /**
     * Lists the files of both priority directories, sorted together, followed by the sorted normal ones.
     */
    public final ArrayList<File> listAllEventFiles() {
        ArrayList<File> allFiles = new ArrayList<>();
        FileStore fs = fileStore;
        // Both priority directories are merged before sorting, so their files interleave in
        // FILE_COMPARATOR order rather than staying grouped by directory.
        allFiles.addAll(FileStore.toList(((File) fs.priorityReportsDir).listFiles()));
        allFiles.addAll(FileStore.toList(((File) fs.secondPriorityReportsDir).listFiles()));
        Collections.sort(allFiles, FILE_COMPARATOR);

        List<File> normalEventsFiles = FileStore.toList(((File) fs.reportsDir).listFiles());
        Collections.sort(normalEventsFiles, FILE_COMPARATOR);
        // Normal reports are sorted separately and appended, so every priority file comes before
        // any normal one.
        allFiles.addAll(normalEventsFiles);
        return allFiles;
    }

    public final NavigableSet<String> listSessionIdsDescending() {
        String[] files = ((File) fileStore.sessionsDir).list();
        List<String> sessionsIds = FileStore.toList(files);
        // The TreeSet drops duplicate names and orders them lexicographically; the descending view
        // puts the greatest id first.
        TreeSet<String> treeSet = new TreeSet<>(sessionsIds);
        return treeSet.descendingSet();
    }

    public final void persistEvent(CrashEvent event, String sessionId, boolean isCrashEvent) {
        FileStore fileStore = this.fileStore;
        SessionSettings settings = settingsSource.b().a;

        final String json = EventTransform.ENCODER.encode(event);
        // The counter is shared by every session this store writes to, so numbers grow across
        // sessions, not per session.
        final int eventNumber = eventCounter.getAndIncrement();

        // Crash events are marked with a trailing underscore.
        String eventName =
                Strings.concat("event", String.format(Locale.US, "%010d", eventNumber), isCrashEvent ? "_" : "");
        // A write failure is only logged, and the trimming below still runs.
        try {
            File eventFile = fileStore.getSessionFile(sessionId, eventName);
            writeFile(eventFile, json);
        } catch (IOException e) {
            Log.w("FirebaseCrashlytics", "Could not persist event for session " + sessionId, e);
        }

        // Keep at most the configured number of event files for the session
        FileFilter filter = new FileFilter(3);
        File normalEventsDirectory = new File((File) fileStore.sessionsDir, sessionId);
        // mkdirs makes sure the directory exists before it is listed, since listFiles returns null
        // for a missing directory.
        normalEventsDirectory.mkdirs();

        List<File> events =
                FileStore.toList(
                        normalEventsDirectory.listFiles(filter));

        Collections.sort(events, new FileNameComparator(5));
        int availableNormalEventsFiles = events.size();

        // Files are deleted from the front of the sorted list until the count is within
        // maxEventsPerSession: with 10 files and a limit of 8, the first two are removed.
        for (File eventToRemove : events) {
            if (availableNormalEventsFiles <= settings.maxEventsPerSession) {
                break;
            }

            FileStore.delete(eventToRemove);
            availableNormalEventsFiles--;
        }
    }
}
