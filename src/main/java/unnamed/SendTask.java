/*
 * Runs SendCanvas.send for its owner on a separate thread, off the key handler.
 */
package unnamed;

final class SendTask extends Thread {
    private SendCanvas owner;

    SendTask(SendCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        SendCanvas.send(this.owner);
    }
}
