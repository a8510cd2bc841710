/*
 * Holds a private list of App Indexing Action objects, which starts out empty.
 */
package com.lorriro.sketchatrack.firebase;

import com.google.firebase.appindexing.Action;

import java.util.ArrayList;
import java.util.List;

public class FIRAppIndexing {

    private List<Action> actions = new ArrayList<>();

}
