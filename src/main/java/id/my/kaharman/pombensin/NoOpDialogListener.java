/*
 * Dialog button listener whose onClick does nothing, for a button that needs a listener but no
 * action beyond what the dialog itself does.
 */
package id.my.kaharman.pombensin;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoOpDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * @see android.content.DialogInterface.OnClickListener#onClick(DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
