/*
 * Runnable that calls changeDir with ".." on its browser, without catching errors.
 */
package unnamed;

final class NavigateUpTask implements Runnable {

    private final FileBrowser owner;


    NavigateUpTask(final FileBrowser owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {

        FileBrowser.changeDir(this.owner, "..");
    }
}
