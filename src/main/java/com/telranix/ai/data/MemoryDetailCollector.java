/*
 * Builds two views of device memory: a tree of /proc/meminfo counters measured against total
 * physical RAM, and a list of processes sorted by size, largest first. collect() reads meminfo and
 * the ActivityManager total and emits MemEntry rows whose depth encodes nesting, then adds the
 * calling process's own PSS and private dirty from the Debug API. collectProcesses() tries three
 * sources in turn, and each one catches its own errors and returns a possibly empty list. Only the
 * Context is kept, so every call reads fresh data.
 */
package com.telranix.ai.data;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects a physical memory breakdown from /proc/meminfo and per-process
 * memory information.
 *
 * Process list uses a fallback chain:
 *   1. dumpsys meminfo   — PSS per process
 *   2. ps -A             — RSS + virtual size, no PSS
 *   3. /proc scan        — PSS from getProcessMemoryInfo, VmSize from statm
 */
public class MemoryDetailCollector {
    private final Context context;

    public MemoryDetailCollector(Context context) {
        this.context = context;
    }

    // ── Breakdown ──────────────────────────────────────────────────────────

    public MemoryBreakdown collect() {
        // When /proc/meminfo cannot be read the map is empty, so every counter below falls back to
        // its default: MemTotal to the physical total and all others to 0.
        Map<String, Long> mi = parseProcMeminfo();
        long physical = getPhysicalTotalKB();

        long memTotal     = getOrDefault(mi, "MemTotal",      physical);
        long memFree      = getOrDefault(mi, "MemFree",       0);
        long cached       = getOrDefault(mi, "Cached",        0);
        long buffers      = getOrDefault(mi, "Buffers",       0);
        long active       = getOrDefault(mi, "Active",        0);
        long activeFile   = getOrDefault(mi, "Active(file)",  0);
        long activeAnon   = getOrDefault(mi, "Active(anon)",  0);
        long inactive     = getOrDefault(mi, "Inactive",      0);
        long inactiveFile = getOrDefault(mi, "Inactive(file)",0);
        long inactiveAnon = getOrDefault(mi, "Inactive(anon)",0);
        long unevictable  = getOrDefault(mi, "Unevictable",   0);
        long slab         = getOrDefault(mi, "Slab",          0);
        long sReclaim     = getOrDefault(mi, "SReclaimable",  0);
        long sUnreclaim   = getOrDefault(mi, "SUnreclaim",    0);
        long kernStack    = getOrDefault(mi, "KernelStack",   0);
        long pageTables   = getOrDefault(mi, "PageTables",    0);
        long vmallocUsed  = getOrDefault(mi, "VmallocUsed",   0);
        long bounce       = getOrDefault(mi, "Bounce",        0);
        long swapTotal    = getOrDefault(mi, "SwapTotal",     0);
        long swapFree     = getOrDefault(mi, "SwapFree",      0);
        // Worked example: SwapTotal 2097152 and SwapFree 1572864 give 524288 KB used.
        long swapUsed     = swapTotal - swapFree;
        long anonPages    = getOrDefault(mi, "AnonPages",     0);
        long shmem        = getOrDefault(mi, "Shmem",         0);

        // Physical total minus MemTotal; e.g. 8000000 KB physical and 7600000 KB MemTotal give a
        // 400000 KB reserved row at depth 1. A missing MemTotal defaults to physical, which makes
        // this 0, and a negative value also produces no row.
        long reserved   = physical - memTotal;
        long otherSum   = memFree + cached + buffers + active + inactive
                        + unevictable + slab + kernStack + pageTables + vmallocUsed + bounce;
        // The remainder is clamped at 0, so when the summed counters exceed MemTotal no
        // Unaccounted row is added.
        long unaccounted = Math.max(0, memTotal - otherSum);

        // Rows are appended in display order. Depth 0 is the total, 1 splits it, 2 are parts of
        // MemTotal, and 3 are parts of the nearest depth-2 row above. Every percent is taken
        // against physical, not the parent row; e.g. Active 1600000 of 8000000 shows 20%.
        List<MemEntry> entries = new ArrayList<>();
        entries.add(new MemEntry("Total Physical Memory", physical, 100f, 0));
        if (reserved > 0)
            entries.add(new MemEntry("Reserved (firmware/HW)", reserved, pct(reserved, physical), 1));
        entries.add(new MemEntry("Buddy Memory (MemTotal)", memTotal,  pct(memTotal, physical), 1));
        entries.add(new MemEntry("Free",                    memFree,   pct(memFree,  physical), 2));
        entries.add(new MemEntry("Cached + Buffers",        cached + buffers, pct(cached + buffers, physical), 2));
        entries.add(new MemEntry("Active",                  active,    pct(active,    physical), 2));
        entries.add(new MemEntry("Active (file)",           activeFile,pct(activeFile,physical), 3));
        entries.add(new MemEntry("Active (anon)",           activeAnon,pct(activeAnon,physical), 3));
        entries.add(new MemEntry("Inactive",                inactive,  pct(inactive,  physical), 2));
        entries.add(new MemEntry("Inactive (file)",         inactiveFile,pct(inactiveFile,physical), 3));
        entries.add(new MemEntry("Inactive (anon)",         inactiveAnon,pct(inactiveAnon,physical), 3));
        entries.add(new MemEntry("Unevictable",             unevictable,pct(unevictable, physical), 2));
        entries.add(new MemEntry("Slab",                    slab,      pct(slab,      physical), 2));
        entries.add(new MemEntry("SReclaimable",            sReclaim,  pct(sReclaim,  physical), 3));
        entries.add(new MemEntry("SUnreclaim",              sUnreclaim,pct(sUnreclaim,physical), 3));
        entries.add(new MemEntry("KernelStack",             kernStack, pct(kernStack, physical), 2));
        entries.add(new MemEntry("PageTables",              pageTables,pct(pageTables,physical), 2));
        entries.add(new MemEntry("VmallocUsed",             vmallocUsed,pct(vmallocUsed,physical),2));
        // These optional rows appear only when positive, while the unconditional rows above are
        // always shown, with 0 when the key is missing.
        if (bounce > 0) entries.add(new MemEntry("Bounce",  bounce,    pct(bounce,    physical), 2));
        if (anonPages> 0) entries.add(new MemEntry("AnonPages",anonPages,pct(anonPages,physical),2));
        if (shmem  > 0) entries.add(new MemEntry("Shmem",   shmem,     pct(shmem,     physical), 2));
        // The label carries used and total, e.g. "Swap (524288 / 2097152 KB)", and the size and
        // percent use the used amount.
        if (swapTotal > 0)
            entries.add(new MemEntry("Swap (" + swapUsed + " / " + swapTotal + " KB)",
                swapUsed, pct(swapUsed, physical), 2));
        if (unaccounted > 0)
            entries.add(new MemEntry("Unaccounted", unaccounted, pct(unaccounted, physical), 2));

        // Own process PSS + private dirty via Android Debug API
        long ownPss = 0, ownPrivate = 0;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the calling process's pid is queried. If the result is null, empty or has a null
        // element, both own values stay 0.
        Debug.MemoryInfo[] pInfo = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        if (pInfo != null && pInfo.length > 0 && pInfo[0] != null) {
            ownPss     = pInfo[0].getTotalPss();
            ownPrivate = pInfo[0].getTotalPrivateDirty();
        }

        return new MemoryBreakdown(entries, ownPss, ownPrivate);
    }

    // ── Process list — fallback chain ──────────────────────────────────────

    public List<ProcessMemInfo> collectProcesses() {
        long totalKB = getPhysicalTotalKB();

        // 1st: dumpsys meminfo (PSS + VmSize)
        List<ProcessMemInfo> result = parseDumpsysMeminfo(totalKB);
        // Three or fewer entries count as a failed source, so the next source is tried instead;
        // results from different sources are never merged.
        if (result.size() > 3) return result;

        // 2nd: ps command (RSS + VSZ, no PSS)
        result = parsePsCommand(totalKB);
        if (result.size() > 3) return result;

        // 3rd: /proc scan + real PSS from getProcessMemoryInfo + VmSize from statm
        return collectFromProc(totalKB);
    }

    // ── 1 – dumpsys meminfo ────────────────────────────────────────────────

    private List<ProcessMemInfo> parseDumpsysMeminfo(long totalKB) {
        List<ProcessMemInfo> result = new ArrayList<>();
        Process proc = null;
        try {
            // The whole output is read into the buffer before waitFor, so the child never blocks
            // on a full pipe while this thread waits for it to exit.
            proc = Runtime.getRuntime().exec("dumpsys meminfo");
            BufferedReader r = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) sb.append(line).append('\n');
            proc.waitFor();

            // Matches lines like:  238,467K: com.android.chrome (pid 12345)
            Pattern p = Pattern.compile(
                "^\\s*([\\d,]+)K:\\s+(.+?)\\s+\\(pid\\s+(\\d+)",
                Pattern.MULTILINE);
            Matcher m = p.matcher(sb.toString());
            // Each process is listed by process and again by OOM adjustment; its first line counts.
            Set<Integer> seen = new HashSet<>();
            while (m.find()) {
                long   pss;
                String name;
                int    pid;
                try { pss  = Long.parseLong(m.group(1).replace(",","")); } catch (Exception e) { pss = 0; }
                name = m.group(2).trim();
                try { pid  = Integer.parseInt(m.group(3)); } catch (Exception e) { pid = 0; }
                // Unparsable sizes and pids become 0 and are skipped here. seen.add returns false
                // for a pid already taken, so a repeated pid is dropped.
                if (pss <= 0 || pid <= 0 || !seen.add(pid)) continue;
                result.add(new ProcessMemInfo(pid, name, pss,
                    totalKB > 0 ? (float) pss / totalKB * 100f : 0f, readVmSizeKB(pid)));
            }
        } catch (Exception ignored) {}
        // destroy also closes the process's streams, the reader's among them.
        finally { if (proc != null) proc.destroy(); }

        // Sorts by size, largest first.
        Collections.sort(result, (a, b) -> Long.compare(b.pssKB, a.pssKB));
        return result;
    }

    // ── 2 – ps command ─────────────────────────────────────────────────────

    private List<ProcessMemInfo> parsePsCommand(long totalKB) {
        List<ProcessMemInfo> result = new ArrayList<>();
        Process p = null;
        try {
            // The array form passes each argument unchanged, asking ps for every process with
            // exactly these four columns.
            p = Runtime.getRuntime().exec(new String[]{"ps", "-A", "-o", "PID,RSS,VSZ,ARGS"});
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = r.readLine()) != null) lines.add(line);
            p.waitFor();
            // header: "  PID   RSS    VSZ ARGS"
            for (int i = 1; i < lines.size(); i++) {
                // The limit of 4 keeps the whole ARGS column, spaces included, in parts[3].
                String[] parts = lines.get(i).trim().split("\\s+", 4);
                if (parts.length < 4) continue;
                int  pid;
                long rss;
                long vsz;
                // A row whose first column is not a number is dropped. Unparsable RSS or VSZ
                // becomes 0, and a zero RSS then drops the row below.
                try { pid = Integer.parseInt(parts[0]); } catch (Exception e) { continue; }
                try { rss = Long.parseLong(parts[1]); }   catch (Exception e) { rss = 0; }
                try { vsz = Long.parseLong(parts[2]); }   catch (Exception e) { vsz = 0; }
                String name = parts[3];
                if (rss <= 0) continue;
                // Trim arguments to just the binary name
                int sp = name.indexOf(' ');
                if (sp >= 0) name = name.substring(0, sp);
                int sl = name.lastIndexOf('/');
                if (sl >= 0) name = name.substring(sl + 1);
                // RSS is stored in the PSS slot, so sorting and the percent here use resident
                // size, not proportional size.
                result.add(new ProcessMemInfo(pid, name, rss,
                    totalKB > 0 ? (float) rss / totalKB * 100f : 0f, vsz));
            }
        } catch (Exception ignored) {}
        finally { if (p != null) p.destroy(); }

        Collections.sort(result, (a, b) -> Long.compare(b.pssKB, a.pssKB));
        return result;
    }

    // ── 3 – /proc + getProcessMemoryInfo ───────────────────────────────────

    private List<ProcessMemInfo> collectFromProc(long totalKB) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Build name map from running processes (fast path)
        LinkedHashMap<Integer, String> pidToName = new LinkedHashMap<>();
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        if (running != null) {
            for (ActivityManager.RunningAppProcessInfo info : running)
                pidToName.put(info.pid, info.processName);
        }

        // Also scan /proc for extra pids not covered above
        try {
            File[] pidDirs = new File("/proc").listFiles();
            if (pidDirs != null) {
                for (File dir : pidDirs) {
                    int pid;
                    // Non-numeric entries in /proc, such as meminfo, fail to parse and are
                    // skipped.
                    try { pid = Integer.parseInt(dir.getName()); }
                    catch (Exception e) { continue; }
                    if (pidToName.containsKey(pid)) continue;
                    String name = readProcComm(pid);
                    // A pid whose comm is unreadable or blank is left out entirely.
                    if (!name.trim().isEmpty()) pidToName.put(pid, name);
                }
            }
        } catch (Exception ignored) {}

        // Fetch PSS from ActivityManager in batches of 20
        List<Integer> pids = new ArrayList<>(pidToName.keySet());
        HashMap<Integer, Long> pssMap = new HashMap<>();
        try {
            // E.g. 45 pids are queried as batches [0,20), [20,40) and [40,45), of sizes 20, 20 and
            // 5.
            for (int start = 0; start < pids.size(); start += 20) {
                int end = Math.min(start + 20, pids.size());
                int[] batch = new int[end - start];
                for (int i = start; i < end; i++) batch[i - start] = pids.get(i);
                Debug.MemoryInfo[] arr = am.getProcessMemoryInfo(batch);
                // A null reply skips that batch, and its pids later get 0 PSS. Any exception stops
                // all remaining batches, but PSS values already stored stay in the map.
                if (arr == null) continue;
                // The reply array is read in the same order as the batch, so arr[i] belongs to
                // batch[i].
                for (int i = 0; i < arr.length; i++)
                    pssMap.put(batch[i], (long) arr[i].getTotalPss());
            }
        } catch (Exception ignored) {}

        List<ProcessMemInfo> result = new ArrayList<>();
        for (Map.Entry<Integer, String> e : pidToName.entrySet()) {
            int  pid  = e.getKey();
            // Unlike the other two sources, a process with no PSS value is still listed, with 0.
            long pss  = pssMap.containsKey(pid) ? pssMap.get(pid) : 0L;
            result.add(new ProcessMemInfo(pid, e.getValue(), pss,
                totalKB > 0 ? (float) pss / totalKB * 100f : 0f,
                readVmSizeKB(pid)));
        }
        Collections.sort(result, (a, b) -> Long.compare(b.pssKB, a.pssKB));
        return result;
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    /** Total physical RAM in KB via ActivityManager. */
    private long getPhysicalTotalKB() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is in bytes; e.g. 8192000000 bytes give 8000000 KB.
        return info.totalMem / 1024L;
    }

    /** Virtual memory size in KB from /proc/{pid}/statm (field 0 × 4 KB pages). */
    private long readVmSizeKB(int pid) {
        BufferedReader r = null;
        try {
            // Returns 0 when the file is missing, for example after the process exits, or when it
            // is empty or its first field does not parse. E.g. a first field of 262144 pages gives
            // 1048576 KB.
            r = new BufferedReader(new FileReader("/proc/" + pid + "/statm"));
            String line = r.readLine();
            if (line == null) return 0;
            String[] parts = line.trim().split(" ");
            // Field 0 = total virtual pages in use
            long pages = 0;
            try { pages = Long.parseLong(parts[0]); } catch (Exception ignored) {}
            return pages * 4; // assume 4096-byte pages → KB
        } catch (Exception e) { return 0; }
        finally { if (r != null) try { r.close(); } catch (Exception ignored) {} }
    }

    /**
     * Returns the trimmed first line of /proc/<pid>/comm, or "" when it is missing or unreadable;
     * callers treat "" as no name.
     */
    private String readProcComm(int pid) {
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader("/proc/" + pid + "/comm"));
            String line = r.readLine();
            return line != null ? line.trim() : "";
        } catch (Exception e) { return ""; }
        finally { if (r != null) try { r.close(); } catch (Exception ignored) {} }
    }

    /**
     * Parses lines of the form "Key:   value kB" into key and KB, e.g. "MemFree:  123456 kB" gives
     * MemFree 123456. Keys keep their parentheses, such as "Active(file)". Lines without a unit
     * parse as plain numbers, and non-numeric values are dropped. On a read error the entries
     * parsed so far are returned, and the map may be empty.
     */
    private Map<String, Long> parseProcMeminfo() {
        Map<String, Long> map = new LinkedHashMap<>();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = r.readLine()) != null) {
                // The -1 limit keeps empty trailing parts, so any line with other than exactly one
                // colon is rejected by the length check.
                String[] parts = line.split(":", -1);
                if (parts.length != 2) continue;
                String key = parts[0].trim();
                String val = parts[1].trim().replace(" kB", "").replace(" KB", "").trim();
                try { map.put(key, Long.parseLong(val)); } catch (NumberFormatException ignored) {}
            }
        } catch (Exception ignored) {
        } finally { if (r != null) try { r.close(); } catch (Exception ignored) {} }
        return map;
    }

    /**
     * Returns the stored value, or def when the key is absent.
     */
    private static long getOrDefault(Map<String, Long> m, String key, long def) {
        Long v = m.get(key); return v != null ? v : def;
    }

    /**
     * Uses float division and returns 0 when total is not positive, avoiding a division by zero;
     * e.g. pct(1600000, 8000000) is 20.0.
     */
    private static float pct(long part, long total) {
        return total > 0 ? (float) part / total * 100f : 0f;
    }
}
