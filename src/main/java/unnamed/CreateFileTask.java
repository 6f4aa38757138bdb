/*
 * Background job that creates an empty file inside the browser's current directory, named by its
 * file-name box, then refreshes the listing.
 */
package unnamed;

final class CreateFileTask implements Runnable {

    private final FileBrowser owner;

    CreateFileTask(final FileBrowser owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            final FileAccess file = FileAccess.open(FileBrowser.getDir(this.owner) + FileBrowser
                    .getFileNameBox(this.owner).getString());

            try {
                // An existing file is left as it is, so running the task twice does not fail.
                if (!file.exists()) {
                    file.create();
                }
            } finally {
                file.close();
            }
            this.owner.refresh();
        } catch (Throwable _t) {
            _t.printStackTrace();
            FileBrowser.reportError(this.owner, "createFile()", _t);
        }

    }
}
