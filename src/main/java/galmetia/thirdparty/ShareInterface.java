package galmetia.thirdparty;

import galmetia.Log;

/**
 * Interface for sharing a text through the platform.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface ShareInterface {
    void share(String text);

    /**
     * Universal share - there is no platform to share through, so the text is only logged.
     */
    final class Universal implements ShareInterface {
        @Override
        public void share(String text) {
            Log.trace("Share called: " + text);
        }
    }
}
