/*
 * Runnable that has the browser display its current directory, printing any failure and reporting
 * it to the browser under "showDir()".
 */
package unnamed;

final class ShowDirectoryTask implements Runnable {

    private final FileBrowser owner;


    ShowDirectoryTask(final FileBrowser owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            FileBrowser.showCurrDir(this.owner);
        } catch (Throwable _t) {
            _t.printStackTrace();
            FileBrowser.reportError(this.owner, "showDir()", _t);
        }
    }
}
