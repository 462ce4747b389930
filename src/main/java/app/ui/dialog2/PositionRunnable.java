package app.ui.dialog2;

/**
 * Carries three values captured at construction into updateProgressUi on whichever thread runs it.
 */
public final class PositionRunnable implements Runnable {
    public final VersionUpdateDialog target;
    public final double valueX;
    public final double valueY;
    public final double valueZ;

    public PositionRunnable(VersionUpdateDialog versionUpdateDialog, double valueX, double valueY, double valueZ) {
        this.target = versionUpdateDialog;
        this.valueX = valueX;
        this.valueY = valueY;
        this.valueZ = valueZ;
    }

    @Override
    public final void run() {
        this.target.updateProgressUi(this.valueX, this.valueY, this.valueZ);
    }
}
