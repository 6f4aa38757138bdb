package unnamed;

/**
 * Opens the selected entry: directories and ".." are entered, anything else is chosen.
 */
final class EntryRunnable implements Runnable {
    private final FileBrowser browser;

    EntryRunnable(FileBrowser browser){
        this.browser=browser;
    }

    public final void run(){
        // Names ending in "/" are directories and ".." goes up one level.
        if(FileBrowser.getSelectedName(browser).endsWith("/") || FileBrowser.getSelectedName(browser).equals("..")){
            FileBrowser.changeDir(browser, FileBrowser.getSelectedName(browser));
        }else{
            FileBrowser.saveDir(browser);
        }
    }
}
