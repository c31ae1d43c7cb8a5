package galmetia.thirdparty;

import galmetia.Log;

/**
 * Interface for showing interstitial ads
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface InterstitialInterface {

    /**
     * Load interstitial asynchronously
     */
    void load();

    /**
     * Show interstitial that was asynchronously loaded.
     *
     * @param showCallback will be executed when the ad is shown.
     *                     This should pause the game.
     * @param closeCallback will be executed when an ad that was successfully displayed is removed from view.
     *                      This should unpause game.
     * @param doneCallback is called regardless of whether a ad was displayed - eg if a platform won't/can't load
     *                     the interstitial. Can use this to handle cases where no ad was shown.
     */
    void show(Runnable showCallback, Runnable closeCallback, Runnable doneCallback);

    /**
     * Universal interstitial - this will just execute the callbacks whenever requested
     */
    final class Universal implements InterstitialInterface {
        @Override
        public void load() {
            Log.trace("Load called");
        }

        @Override
        public void show(Runnable showCallback, Runnable closeCallback, Runnable doneCallback) {
            // Runs all three callbacks at once on the caller's thread, in the order show, close,
            // done, so any pause is undone immediately.
            Log.trace("Show called");
            if (showCallback != null) {
                showCallback.run();
            }
            if (closeCallback != null) {
                closeCallback.run();
            }
            if (doneCallback != null) {
                doneCallback.run();
            }
        }
    }

    /**
     * Interstitial delegate that will show only certain ads, on a certain interval
     */
    class IntervalHandler {
        /**
         * Example with interval 3 and startAt 3: rounds of load then show display an ad in rounds
         * 1, 4, 7. Each shown ad leaves counter at 1, and the next real load waits until counter
         * climbs back to 3.
         */
        private final InterstitialInterface interstitial;
        private final int interval;
        private boolean loadCalled;
        private int counter;

        /**
         * Create an interstitial that will show on interval plays
         *
         * @param interstitial underlying interstitial for the platform/universal
         * @param interval counter value at which the next ad is loaded
         * @param startAt initial counter value
         */
        public IntervalHandler(InterstitialInterface interstitial, int interval, int startAt) {
            if (interstitial == null) throw new IllegalArgumentException("interstitial cannot be null");
            this.interstitial = interstitial;
            this.interval = interval;
            // A startAt of at least interval makes the first load fetch an ad.
            this.counter = startAt;
        }

        /** Return inner interstitial instance */
        public InterstitialInterface getInterstitial() {
            return interstitial;
        }

        /** Return the interval counter - when zero the next show call displays the ad */
        public int getCounter() {
            return counter;
        }

        /** Return the set interval */
        public int getInterval() {
            return interval;
        }

        /** Only load ad on the interval set in constructor */
        public void load() {
            loadCalled = true;
            if (counter >= interval) {
                interstitial.load();
                // Resetting to 0 lets the next show display the ad.
                counter = 0;
            }
        }

        /**
         * Show an interstitial that was previously loaded.
         * <p>
         * Will show the ad if a load request has been made and the counter is currently zero; the
         * underlying interstitial then handles the done callback. Otherwise the done callback is
         * called immediately. Getting this wrong can cause the game to freeze, eg by not
         * unpausing properly.
         *
         * @see InterstitialInterface#show(Runnable, Runnable, Runnable)
         */
        public void show(Runnable showCallback, Runnable closeCallback, Runnable doneCallback) {
            Log.trace("Show ad");
            // A show without a preceding load only calls done. Each load permits one show.
            if (loadCalled) {
                loadCalled = false;
                if (counter == 0) {
                    interstitial.show(showCallback, closeCallback, doneCallback);
                }
                counter++;
                // counter is 1 only right after a show was delegated, and the inner interstitial
                // then owns the done callback. Every other path calls done here.
                if (counter != 1) {
                    //noinspection ConstantConditions
                    if (doneCallback != null) {
                        doneCallback.run();
                    }
                }
            } else {
                //noinspection ConstantConditions
                if (doneCallback != null) {
                    doneCallback.run();
                }
            }
        }
    }
}
