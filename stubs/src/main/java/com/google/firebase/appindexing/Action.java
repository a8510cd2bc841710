// Stand-in for Firebase App Indexing's Action (not served here): the app only keeps a list typed
// with it and never builds one.
package com.google.firebase.appindexing;

public final class Action {
}
