/*
 * Waits half a second on its own thread, then runs address validation on the compose form it was
 * given, even if the sleep is interrupted.
 */
package unnamed;

final class DelayedCallThread extends Thread {

	private ComposeMailForm owner;

	DelayedCallThread(ComposeMailForm form) {
		this.owner = form;
	}

	public final void run() {
		try {
			Thread.sleep(500L);
		} catch (InterruptedException error) {
			System.out.println(error);
			error.printStackTrace();
		}
		
		ComposeMailForm.validateAddresses(this.owner);
	}

}
