package com.belmelia.comunidade.pools;

/**
 * Each instance runs one task only, since a Thread can be started once; the pool makes a new one
 * per task.
 */
public class HbExecutionThread extends Thread {
    private HbTask task;
    private boolean working;
    private HbThreadPool father;

    public HbExecutionThread(HbThreadPool threadPool){
        father = threadPool;
    }

    @Override
    public void run() {
        // working is cleared only in finish(), so a task that never leads to that call keeps its
        // slot busy; a task whose execute throws is finished here.
        if(task != null){
            try {
                task.execute(this);
            } catch (Exception e){
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * The slot is released before the pool is signalled, so the next task may start before this
     * task's finish() runs.
     */
    public void finish(){
        this.setWorking(false);
        father.signalNextTask();
        task.finish();
    }

    public void setWorking(boolean value){ working = value; }
    public boolean isWorking(){ return(working); }
    public void setTask(HbTask task){ this.task = task; }
}
