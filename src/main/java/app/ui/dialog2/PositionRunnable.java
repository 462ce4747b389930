/*
 * Carries one download progress snapshot (progress, size and speed, in the units their names
 * give). When run, it hands them to VersionUpdateDialog.updateProgressUi. As a Runnable, it can be
 * posted to another thread's queue.
 */
package app.ui.dialog2;

public final class PositionRunnable implements Runnable {
    public final VersionUpdateDialog target;
    public final double progressMB;
    public final double sizeMB;
    public final double speedMB;

    public PositionRunnable(VersionUpdateDialog versionUpdateDialog, double progressMB, double sizeMB, double speedMB) {
        this.target = versionUpdateDialog;
        this.progressMB = progressMB;
        this.sizeMB = sizeMB;
        this.speedMB = speedMB;
    }

    @Override
    public final void run() {
        this.target.updateProgressUi(this.progressMB, this.sizeMB, this.speedMB);
    }
}
