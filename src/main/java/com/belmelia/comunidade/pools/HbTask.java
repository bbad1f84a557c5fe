package com.belmelia.comunidade.pools;

public interface HbTask {
    /**
     * The thread is passed in so the task can call thread.finish(), the only way its slot is
     * freed.
     */
    boolean execute(HbExecutionThread thread);
    boolean finish();
}
