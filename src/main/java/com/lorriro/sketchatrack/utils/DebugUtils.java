/*
 * Static timing helpers for profiling, with one global start time plus optional per-key start
 * times. Elapsed seconds accumulate per key and can be logged sorted from longest to shortest. All
 * state is static and shared by every caller. The usual order is startTimer() to reset the clock
 * and totals, then recordTimer calls, then printTimes.
 */
package com.lorriro.sketchatrack.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebugUtils {

    /**
     * Accumulated seconds per key; only startTimer() clears it.
     */
    private static HashMap<String, Float> times = new HashMap<>();

    private static long startTime;

    /**
     * Keys listed here are timed from their own start, and all other keys from startTime; entries
     * are never removed.
     */
    private static HashMap<String, Long> startTimes = new HashMap<>();

    public static int callCounter = 0;

    public static void startTimer() {
        startTime = System.currentTimeMillis();
        times.clear();
    }

    /**
     * Sets only this key's start and leaves the totals in times untouched.
     */
    public static void startTimer(String key) {
        long time = System.currentTimeMillis();
        startTimes.put(key, time);
    }

    public static void recordTimer(String key) {
        recordTimer(key, true);
    }

    /**
     * Example: startTimer() at 0 ms, then recordTimer("a") at 1500 ms adds 1.5 to "a" and restarts
     * the global clock, so a later recordTimer("b") at 2000 ms adds 0.5. A key with its own start
     * restarts only that start.
     */
    public static void recordTimer(String key, boolean startNewRecording) {
        long start = startTime;
        if (startTimes.containsKey(key)) start = startTimes.get(key);
        // Before any startTimer call, startTime is 0, so the first reading is the number of
        // seconds since the epoch.
        float timeInSec = (System.currentTimeMillis() - start) / 1000F;
        if (times.containsKey(key)) times.put(key, times.get(key) + timeInSec);
        else times.put(key, timeInSec);
        if (startNewRecording) {
            if (startTimes.containsKey(key)) startTimes.put(key, System.currentTimeMillis());
            else startTime = System.currentTimeMillis();
        }
    }

    public static void printTimes() {
        try {
            List<Map.Entry<String, Float>> times2 = new ArrayList<Map.Entry<String, Float>>(times.entrySet());
            // sort the list based on values
            Collections.sort(times2, new Comparator<Map.Entry<String, Float>>() {
                @Override
                public int compare(Map.Entry<String, Float> lhs, Map.Entry<String, Float> rhs) {
                    // Passing rhs first sorts in descending order, so the longest total is listed
                    // first.
                    return Float.compare(rhs.getValue(), lhs.getValue());
                }
            });
            String msg = "";
            for (Map.Entry<String, Float> time : times2) {
                msg += time.getKey() + ": " + time.getValue() + "; ";
            }
            // Logs one line such as "times: a: 1.5; b: 0.5; ".
            Utils.log(Utils.LOG_TAG_SPECIAL, "times: " + msg);
        } catch (Exception e) {
            Utils.log(Utils.LOG_TAG_SPECIAL, "times: exception " + e.getMessage());
        }
    }

    /**
     * Reads only the global clock, leaves times unchanged, and restarts the clock when
     * collectNewTime is true.
     */
    public static void logTimer(String msg, boolean collectNewTime) {
        float timeInSec = (System.currentTimeMillis() - startTime) / 1000F;
        Utils.log(Utils.LOG_TAG_SPECIAL, "timer (" + msg + "): " + timeInSec + "s");
        if (collectNewTime) startTime = System.currentTimeMillis();
    }

    /**
     * Logs only a marker line, with msg appended when it is non-null; no memory figures are read.
     */
    public static void printMemory(String msg){
        if (msg != null){
            Utils.log("Debug", "********************** " + msg + "");
            return;
        }
        Utils.log("Debug", "**********************");
    }
}
