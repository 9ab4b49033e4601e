/*
 * Keeps outgoing requests in one process-wide list that is mirrored to a private file, so requests
 * survive a restart and are sent in the background. getInstance builds the single instance, which
 * loads the file and starts a worker thread; enqueue appends a request, saves the list and makes
 * sure the worker runs. The worker repeatedly hands a send task to a single-thread executor and
 * waits for it. The task sends the last element, drops it on a final result and otherwise moves it
 * to the front, then the worker pauses a minute. The list, its lock and the file are static and
 * shared by every caller.
 */
package ir.tapsell.sdk.network.queue;

import android.content.Context;

import ir.tapsell.sdk.cache.JsonFileStore;
import ir.tapsell.sdk.log.ErrorLogger;
import ir.tapsell.sdk.network.request.ApiClient;
import ir.tapsell.sdk.network.request.HttpClient;
import ir.tapsell.sdk.network.request.Response;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

public class RequestQueue {

	/**
	 * One permit, so only one thread at a time can reach the constructor during first use.
	 */
	private static final Semaphore initLock = new Semaphore(1);
	private static File queueFile = null;
	private static RequestQueue instance;
	/**
	 * The worker blocks on each task's Future, so with one thread here the requests go out
	 * strictly one after another.
	 */
	ExecutorService executor;
	/**
	 * Keeps startWorker from starting a second loop; the loop clears it once it sees an empty
	 * list.
	 */
	boolean workerRunning = false;
	final static Object queueLock = new Object();
	/**
	 * The last element is always the next one sent.
	 */
	static List<QueuedRequest> queue;

	/**
	 * Loading comes first, so the worker starts with the requests saved by an earlier run.
	 */
	private RequestQueue(final Context context) {
		executor = Executors.newSingleThreadExecutor();

		load(context);
		startWorker(context);
	}

	/**
	 * The acquire is not interrupted, so every release matches an acquire.
	 */
	public static RequestQueue getInstance(Context context) {
		if (instance == null) {
			initLock.acquireUninterruptibly();

			if (instance == null)
				instance = new RequestQueue(context);

			initLock.release();
		}
		return instance;
	}

	/**
	 * The file sits in the app-private "Requests" directory, which is created if absent.
	 */
	private static File getQueueFile(Context context) {
		File file = context.getDir("Requests", Context.MODE_PRIVATE);
		if (!file.exists())
			file.mkdirs();
		file = new File(file, "QueuedRequests.sr");
		return file;
	}

	/**
	 * An empty list deletes the file instead of writing it, so a later load finds nothing and
	 * starts from an empty list.
	 */
	synchronized final void save(Context context) throws Throwable {
		if (queueFile == null)
			queueFile = getQueueFile(context);

		synchronized (queueLock) {
			if (queue == null) {
				queue = Collections.synchronizedList(new ArrayList<QueuedRequest>());
			}

			if (queue.size() == 0) {
				queueFile.delete();
				return;
			}

			JsonFileStore.writeList(context, queueFile, queue);
		}
	}

	private void startWorker(final Context context) {
		if (queue == null) {
			load(context);
		}

		if (!workerRunning) {
			workerRunning = true;
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					while (queue.size() > 0) {
						try {
							// sends the last queued request; true means the queue may advance without waiting
							Future<Boolean> futureResult = executor.submit(new Callable<Boolean>() {
								@Override
								public Boolean call() {
									try {
										if (queue != null && queue.size() > 0) {
											QueuedRequest request = null;
											synchronized (queueLock) {
												// Always sends the last item; failed requests are
												// moved to the front, so the others go first.
												if (queue != null && queue.size() > 0)
													request = queue.get(queue.size() - 1);
											}

											if (request != null) {
												Response result = ApiClient.execute(context, request);
												// On 401 the token is refreshed and the same request
												// is sent once more before its result is judged.
												if (result != null && result.getStatusCode() != null && result.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
													HttpClient.getInstance().refreshToken(context);
													result = ApiClient.execute(context, request);
												}
												// Success, 500 or -1 all end the request: it is
												// removed and not tried again.
												if (result != null && (result.isSuccessful() || result.getStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR || result.getStatusCode() == - 1)) {
													synchronized (queueLock) {
														queue.remove(request);
													}

													try {
														save(context);
													} catch (Throwable e) {
														ErrorLogger.log(e);
													}

													return true;
												} else {
													// Remove then add moves the request to the front
													// without duplicating it.
													synchronized (queueLock) {
														queue.remove(request);
														queue.add(0, request);
													}
												}

												try {
													save(context);
												} catch (Throwable e) {
													ErrorLogger.log(e);
												}
											}
											// False makes the worker sleep 60 seconds. Example:
											// list [A, B], B fails, list becomes [B, A], and after
											// the pause A is sent.
											return false;
										}
										// An empty list returns true, so there is no pause and the
										// outer loop ends.
										return true;
									} catch (Throwable e) {
										ErrorLogger.log(e);
										return false;
									}
								}
							});

							if (!futureResult.get()) {
								try {
									Thread.sleep(60000L);
								} catch (Throwable e) {
									ErrorLogger.log(e);
								}
							}

						} catch (Throwable e) {
							ErrorLogger.log(e);
						}
					}
					workerRunning = false;
				}
			});
			worker.start();
		}
	}

	/**
	 * A null request or context adds nothing, but the worker is still started.
	 */
	public void enqueue(Context context, QueuedRequest request) {
		if (request != null && context != null) {
			try {
				synchronized (queueLock) {
					if (queue == null) {
						try {
							load(context);
						} catch (Throwable e) {
							queue = Collections.synchronizedList(new ArrayList<QueuedRequest>());
							ErrorLogger.log(e);
						}
					}
				}

				synchronized (queueLock) {
					queue.add(request);
				}

				try {
					save(context);
				} catch (Throwable e) {
					ErrorLogger.log(e);
				}
			} catch (Throwable e) {
				ErrorLogger.log(e);
			}
		}

		startWorker(context);
	}

	/**
	 * Replaces the shared list with the file's contents; any read error is ignored and leaves the
	 * list empty.
	 */
	public synchronized void load(Context context) {
		if (queueFile == null) {
			queueFile = getQueueFile(context);
		}
		if (queueFile.getParentFile() != null && !queueFile.getParentFile().exists()) {
			queueFile.getParentFile().mkdirs();
		}

		QueuedRequest[] list = null;
		try {
			list = JsonFileStore.readArray(context, queueFile, QueuedRequest[].class);
		} catch (Throwable e) {
			//Ignore
		}

		queue = Collections.synchronizedList(new ArrayList<QueuedRequest>());

		if (list != null) {
			for (int i = 0; i < list.length; i++)
				queue.add(list[i]);
		}
	}
}
