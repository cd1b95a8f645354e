/*
 * Interface for a host that receives Intents and is told when it is dismissed.
 */
package app.jalleria.ui;

import android.content.Intent;

public interface IntentHandler {
    void handleIntent(Intent intent);

    void onDismiss();
}
