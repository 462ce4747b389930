/*
 * Tracks whether an object is released: setRecycled sets the flag, and ensureNotReleased throws
 * IllegalStateException once it is true; create returns the Default implementation.
 */
package sdk.state;

public abstract class RecycleState {

    public abstract void setRecycled(boolean recycled);

    public abstract void ensureNotReleased();

    public static RecycleState create() {
        return new Default();
    }

    public static class Default extends RecycleState {
        /**
         * Because this is volatile, a release marked on one thread is seen by checks on other
         * threads.
         */
        public volatile boolean recycled;

        public Default() {
        }

        @Override
        public void ensureNotReleased() {
            if (recycled) throw new IllegalStateException("Already released");
        }

        @Override
        public void setRecycled(boolean recycled) {
            this.recycled = recycled;
        }
    }

}
