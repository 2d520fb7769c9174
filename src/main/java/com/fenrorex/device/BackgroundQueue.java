/*
 * Runs the abstract process method on one background thread for each enqueued item, in queue
 * order. The worker polls its queue, waiting up to three seconds when it is empty, and loops until
 * shutdown clears its running flag. enqueue starts a fresh worker if the current one has been shut
 * down.
 */
package com.fenrorex.device;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BackgroundQueue<V> {
    private WorkerThread worker = null;

	public BackgroundQueue() {
		worker = new WorkerThread();
		worker.start ();
	}

	public void enqueue(V item) {
		if(worker == null) {
			worker = new WorkerThread();
			worker.start();
		} else if(!worker.isRunning()) {
			// Replacing a stopped worker lets the queue be reused after shutdown; the old worker's
			// pending items are cleared, not carried over.
			worker.shutdown();

			worker = new WorkerThread();
			worker.start();
		}
		worker.add(item);
	}

	public abstract void process(V item);

	/**
	 * Ends the worker thread; items still waiting are dropped.
	 */
	public void shutdown() {
		if(worker != null) {
			worker.shutdown();
		}
	}

    public int size() {
        return worker != null ? worker.size() : 0;
    }

	private class WorkerThread extends Thread {
		private ConcurrentLinkedQueue<V> items;
		private boolean running = true;

		public WorkerThread() { }

        public boolean isRunning() {
            return running;
        }

        public int size() {
            return items != null ? items.size() : 0;
        }

		public synchronized void clear() {
			if(items != null) {
				items.clear();
			}
		}

		public synchronized void add(V item) {
			if(items == null) {
				items = new ConcurrentLinkedQueue<V>();
			}

			items.add(item);
			// Wakes a poll that is waiting on an empty queue.
			notify();
		}

		public synchronized V poll() {
            int size = items == null ? 0 : items.size();
			if (size <= 0) {
				try {
                    wait (3 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Returns null after waking or timing out; run just loops and polls again, which
				// also rechecks the running flag.
				return null;
			} else {
				return items.poll();
			}
		}

        @Override
		public void run() {
			while(keepRunning()) {
				V item = poll();
				if(item != null) {
					process(item);
				}
			}
		}

		private boolean keepRunning() {
            if(getState() == State.TERMINATED) {
                running = false;
            }
			return running;
		}

        public synchronized void shutdown() {
            running = false;
            clear();
        }
	}
}
