/*
 * Runs a background thread that takes queued items one at a time and passes each to the subclass's
 * consume method. enqueue replaces the worker thread when it is missing or its running flag is
 * false, so callers can keep posting after stop. The inner thread guards its queue with its own
 * monitor, waits up to five seconds when the queue is empty, and loops until shutdown clears its
 * running flag.
 */
package com.fenrorex.logger.async;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AsyncWorker<V> {
    /**
     * Null after stop; the next enqueue starts a fresh thread.
     */
    private WorkerThread worker = null;

    public AsyncWorker() {
        worker = new WorkerThread();
        worker.start();
    }

    public void enqueue(V v) {
        if (worker == null) {
            worker = new WorkerThread();
            worker.start();
        } else if (!worker.isWorking()) {
            // A worker whose running flag is false is shut down again, which clears its leftover
            // queue, before a replacement thread is started.
            worker.shutdown();
            worker = new WorkerThread();
            worker.start();
        }
        worker.enqueue(v);
    }

    public boolean isWorking() {
        return worker == null ? false : worker.isWorking();
    }

    public void stop() {
        if (worker != null) {
            worker.shutdown();
        }
        worker = null;
    }

    private class WorkerThread extends Thread {
        /**
         * The run loop reads this without holding the monitor; shutdown sets it to false.
         */
        private boolean running = true;// 运行状态
        private ConcurrentLinkedQueue<V> pending;// 待处理消息队列

        public WorkerThread() {
        }

        // 是否处于工作状态
        public boolean isWorking() {
            return running;
        }

        // 清空待处理消息队列
        public synchronized void clearPending() {
            if (pending != null) {
                pending.clear();
            }
        }

        // 入队
        public synchronized void enqueue(V v) {
            // The queue is created on the first enqueue.
            if (pending == null) {
                pending = new ConcurrentLinkedQueue<V>();
            }
            // The notify after adding wakes a take() that is waiting on this same monitor, so it
            // returns before the five seconds are up.
            pending.add(v);
            // 唤醒等待中的线程
            notify();
        }

        // 出队
        public synchronized V take() {
            V v = null;
            // On an empty queue this waits and then returns null, even when woken by enqueue; the
            // run loop calls take again to poll the new item.
            if ((pending == null ? 0 : pending.size()) <= 0) {
                try {
                    wait(1000 * 5);// 休眠五秒
                } catch (InterruptedException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            } else {
                v = pending.poll();
            }
            return v;
        }

        // 执行方法（线程runnable接口方法）
        @Override
        public void run() {
            // The loop ends once shutdown clears running, and the items still queued are discarded
            // by clearPending.
            while (checkTerminated()) {
                V v = take();
                if (v != null) {
                    consume(v);
                }
            }
        }

        private boolean checkTerminated() {//判断状态是否可用
            if (getState() == Thread.State.TERMINATED) {
                running = false;
            }
            return this.running;
        }

        // 停止本工具
        public synchronized void shutdown() {
            running = false;
            clearPending();
        }
    }

    public abstract void consume(V v);

}
