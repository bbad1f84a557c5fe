/*
 * A single callback with no arguments that implementers run when onTaskListener is called.
 */
package com.belmelia.comunidade.listeners;

public interface AsyncTaskListener {
    void onTaskListener();
}
