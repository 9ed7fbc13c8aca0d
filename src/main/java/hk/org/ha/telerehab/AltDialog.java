package hk.org.ha.telerehab;

import android.app.AlertDialog;
import android.content.Context;

public class AltDialog extends AlertDialog {
    /**
     * Constructor needed for extension of AlertDialog
     * @param context context of parent activity
     */
    public AltDialog(Context context) {
        // Uses the default alert dialog theme of the given context.
        super(context);
    }
}
