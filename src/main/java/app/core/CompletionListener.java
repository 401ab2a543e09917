/*
 * Event listener told when an operation from a source finishes, with its Future.
 */
package app.core;

import java.util.EventListener;
import java.util.concurrent.Future;

public interface CompletionListener<S, R> extends EventListener {
	void onComplete (S source, Future<R> result);
}
