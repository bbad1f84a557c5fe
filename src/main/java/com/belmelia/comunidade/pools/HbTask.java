package com.belmelia.comunidade.pools;

public interface HbTask {
    /**
     * The thread is passed in so the task can call thread.finish(), which frees its slot; if
     * execute throws, the thread calls it itself.
     */
    boolean execute(HbExecutionThread thread);
    boolean finish();
}
