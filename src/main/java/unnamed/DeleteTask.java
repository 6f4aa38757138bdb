/*
 * Deletes the entry at the path given at construction, printing any failure and reporting it to
 * the owning browser.
 */
package unnamed;

final class DeleteTask implements Runnable {

    private final String path;
    private final FileBrowser owner;


    DeleteTask(final FileBrowser owner, final String s) {
        this.owner = owner;
        this.path = s;
    }

    @Override
    public final void run() {
        try {
            FileAccess file = FileAccess.open(this.path);

            // The handle is closed whether or not the delete works.
            try {
                file.delete();
            } finally {
                file.close();
            }
        } catch (Throwable _t) {
            _t.printStackTrace();
            // Unlike the create tasks, this task does not refresh the browser after a successful
            // delete.
            FileBrowser.reportError(this.owner, "delete()", _t);
        }
    }
}
