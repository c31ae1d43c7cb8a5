/*
 * Shares a plain-text string through Android's app chooser by building an ACTION_SEND intent
 * inside a runOnUiThread task.
 */
package galmetia.thirdparty;

import android.content.Intent;

import com.badlogic.gdx.backends.android.AndroidApplication;

@SuppressWarnings("WeakerAccess")
public final class Share implements ShareInterface {
    private final AndroidApplication application;

    public Share(AndroidApplication application) {
        this.application = application;
    }

    @Override
    public final void share(final String text) {
        application.runOnUiThread(new Runnable() {
            // Created on the calling thread when the Runnable is built; run only fills it in on
            // the UI thread.
            private final Intent intent = new Intent();

            @Override
            public final void run() {
                intent.setAction(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, text);
                application.startActivity(Intent.createChooser(intent, "Share on"));
            }
        });
    }
}
