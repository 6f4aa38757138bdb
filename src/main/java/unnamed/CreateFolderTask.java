/*
 * Background job that creates a folder inside the browser's current directory, named by its
 * folder-name box, then refreshes the listing.
 */
package unnamed;

final class CreateFolderTask implements Runnable {

    private final FileBrowser owner;

    CreateFolderTask(final FileBrowser owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            // A trailing slash is added unless the typed name already ends with one, so "docs" and
            // "docs/" both open the directory path with "docs/" appended.
            final FileAccess folder = FileAccess.open(FileBrowser.getDir(this.owner) + FileBrowser.getFolderNameBox(this.owner)
                    .getString() + (FileBrowser.getFolderNameBox(this.owner).getString().endsWith("/") ? "" : "/"));

            try {
                if (!folder.exists()) {
                    folder.makeDirectory();
                }
            } finally {
                folder.close();
            }

            this.owner.refresh();
        } catch (Throwable _t) {
            _t.printStackTrace();
            FileBrowser.reportError(this.owner, "createFolder()", _t);
        }
    }
}
