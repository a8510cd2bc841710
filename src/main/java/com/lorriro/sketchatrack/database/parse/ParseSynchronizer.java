/*
 * Counts open sync sessions. begin raises the count and end lowers it, and isSynchronizing is true
 * while begins outnumber ends. The methods lock the instance, so threads can share one counter.
 */
package com.lorriro.sketchatrack.database.parse;

import com.lorriro.sketchatrack.utils.Utils;

public class ParseSynchronizer {

    private int synchronizing = 0;

    public synchronized void beginSynchronizing(){
        synchronizing++;
        Utils.log("Debug", "begin synchroinzing: " + synchronizing);
    }

    public synchronized void endSynchronizing(){
        synchronizing--;
        Utils.log("Debug", "end synchroinzing: " + synchronizing);
    }

    public synchronized boolean isSynchronizing(){
        return synchronizing > 0;
    }

}
