/*
 * Runnable with two uses. It can show a screen through Display2, optionally preparing, building
 * and starting it and waiting until it is ready. It can also run a task in one of three modes that
 * coordinate through done and the Display2.LOCK monitor: mode 0 sets done and notifies, and mode 2
 * polls done every 40 ms.
 */
package unnamed;

final class TaskRunnable implements Runnable {

	private boolean done = false;

	private Runnable task;

	private int mode;

	private RuntimeException error;

	private Runnable2 request;

	private Callback callback;

	public TaskRunnable(Runnable2 request, Callback callback) {
		this.request = request;
		this.callback = callback;
	}

	public TaskRunnable(Runnable task, int mode) {
		this.task = task;
		this.mode = mode;
	}

	public final RuntimeException getError() {
		return this.error;
	}

	public final void setDone(boolean flag) {
		this.done = flag;
	}

	public final boolean isDone() {
		return this.done;
	}

	public final void run() {
		if (this.request != null) {
			if (this.callback == null) {
				Display2.getInstance().show(this.request);
			} else {
				this.request.prepare();

				// A header is added only when the screen has neither a header nor a footer.
				if (this.request.getHeader() == null && this.request.getFooter() == null) {
					this.request.setHeader(Factory.getInstance().createHeader());
				}

				this.request.build();

				Display2.getInstance().show(this.request);

				this.request.start();

				// The cast requires any request that comes with a callback to be an AsyncTask; it
				// polls in 40 ms steps until ready, then the callback is attached.
				AsyncTask asyncTask = (AsyncTask) this.request;

				while (!asyncTask.isReady()) {
					try {
						synchronized (Display2.LOCK) {
							Display2.LOCK.wait(40L);
						}
					} catch (InterruptedException ignored) {
					}
				}

				this.request.getLayoutParams().setCallback(this.callback);
			}

			return;
		}
		
		// 0: run and notify waiters, 1: run and keep the error, 2: wait until done
		switch (this.mode) {
		case 1:
			try {
				this.task.run();
				return;
			} catch (RuntimeException runError) {
				this.error = runError;
			}

			break;
		case 2:
			// Ends only when another thread sets done through setDone or a mode 0 run; the 40 ms
			// timeout rechecks the flag even if no notify arrives.
			while (!this.done) {
				synchronized (Display2.LOCK) {
					try {
						Display2.LOCK.wait(40L);
					} catch (InterruptedException interrupted) {
						interrupted.printStackTrace();
					}
				}
			}
			
			break;
		case 0:
			this.task.run();
			
			this.done = true;
			synchronized (Display2.LOCK) {
				Display2.LOCK.notify();
			}

			break;
		}
	}

}
