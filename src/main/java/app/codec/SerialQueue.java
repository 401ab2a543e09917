/*
 * Runs queued callbacks one at a time. Each callback receives a Ticket, and closing that ticket
 * either hands the next queued callback a new Ticket on the closing thread or clears running when
 * the queue is empty. enqueue starts the chain by acquiring a ticket and closing it on an executor
 * task.
 */
package app.codec;

import app.core.AsyncExecutor;
import java.io.Closeable;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class SerialQueue {

	private final AtomicBoolean running = new AtomicBoolean (false);
	private final Queue<Callback<Closeable>> pending = new LinkedList<Callback<Closeable>> ();


	final static class Ticket implements Closeable {
		private final AtomicReference<SerialQueue> owner;

		Ticket (final SerialQueue owner) {
			this.owner = new AtomicReference<SerialQueue>(owner);
		}

		@Override
		public final void close() {
			// Because getAndSet(null) runs first, closing the same ticket a second time does
			// nothing.
			final SerialQueue owner = this.owner.getAndSet(null);
			if (owner != null) {
				Callback<Closeable> next = null;
				synchronized (owner.pending) {
					if (owner.pending.isEmpty()) {
						owner.running.compareAndSet(true, false);
					} else {
						next = owner.pending.remove();
					}
				}
				if (next != null) {
					final Ticket ticket = new Ticket(owner);
					next.accept(ticket);
				}
			}
		}
	}

	public final Closeable tryAcquire () {
		// Returns null while another ticket is outstanding.
		return this.running.compareAndSet(false, true) ? new Ticket(this) : null;
	}

	public final void enqueue (final Callback<Closeable> context) {
		final Closeable ticket;
		synchronized (this.pending) {
			this.pending.add(context);
			ticket = this.tryAcquire();
		}
		if (ticket != null) {
			AsyncExecutor.execute(new CloseTask(ticket));
		}
	}
}
