/*
 * Runs HbTask objects on at most maxTasks threads, taking tasks from ten priority queues. addTask
 * queues a task and calls signalNextTask, which starts one waiting task on a free slot. Each
 * HbExecutionThread calls signalNextTask again when it finishes, so waiting tasks start one at a
 * time as slots free up. For example, with maxTasks 2 and three tasks added, two start at once and
 * the third waits until one of the first two finishes.
 */
package com.belmelia.comunidade.pools;

import java.util.concurrent.ConcurrentLinkedQueue;

public class HbThreadPool {
    private ConcurrentLinkedQueue<HbTask>[] queue = new ConcurrentLinkedQueue[10]; //Array of priority queues (0 is polled first)
    private HbExecutionThread[] threads;    //Array of threads
    /**
     * Sets the size of the threads array in the constructor; setMaxTasks changes only this field,
     * not the number of slots.
     */
    private int maxTasks;                   //Number of simultaneous tasks

    public HbThreadPool(int maxTasks){
        this.maxTasks = maxTasks;
        threads = new HbExecutionThread[maxTasks];
        for(int i = 0; i < queue.length; i++) queue[i] = new ConcurrentLinkedQueue<>();
    }

    public synchronized boolean addTask(HbTask task, int priority){
        // A priority outside 0 to 9 returns false, and the task is not queued.
        if((priority >= 0) &&(priority < queue.length)) {
            queue[priority].add(task);
            signalNextTask();
            return(true);
        } else return(false);
    }

    /**
     * Only moves a task between queues and starts nothing; a task found in no queue is added to
     * the target queue.
     */
    public synchronized boolean changePriority(HbTask task, int priority){
        if((priority >= 0) &&(priority < queue.length)) {
            for(int i = 0; i < queue.length; i++) {
                if (queue[i].contains(task)) {
                    if(i == priority) return(true);
                    queue[i].remove(task);
                    break;
                }
            }
            queue[priority].add(task);
            return(true);
        } else return(false);
    }

    public synchronized void signalNextTask(){
        boolean exist = false;
        for(int i = 0; i < queue.length; i++) {
            if (!queue[i].isEmpty()) {
                exist = true;
                break;
            }
        }
        if(!exist) return;

        HbExecutionThread tloop = getAvailableThread();
        if(tloop == null) return;
        HbTask lastTask = null;
        for(int i = 0; i < queue.length; i++) {
            lastTask = queue[i].poll();
            if(lastTask != null) break;
        }
        tloop.setTask(lastTask);
        tloop.start();
    }

    private HbExecutionThread getAvailableThread(){
        for(int i = 0; i < threads.length; i++){
            if(threads[i] == null || !threads[i].isWorking()){
                // A new thread fills the slot each time, because a Java Thread can be started only
                // once.
                threads[i] = new HbExecutionThread(this);
                threads[i].setWorking(true);
                return(threads[i]);
            }
        }
        return(null);
    }

    public void emptyQueue(){
        for(int i = 0; i < queue.length; i++) queue[i].clear();
    }

    public ConcurrentLinkedQueue<HbTask>[] getQueue() {
        return queue;
    }

    public int getMaxTasks() {
        return maxTasks;
    }

    public void setMaxTasks(int maxTasks) {
        this.maxTasks = maxTasks;
    }
}
