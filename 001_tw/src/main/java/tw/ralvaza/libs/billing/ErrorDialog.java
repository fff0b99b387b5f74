/*
 * Shows an error alert and, when the user presses OK or cancels, passes its two flags back to
 * BillingHelper.
 */
package tw.ralvaza.libs.billing;

import androidx.appcompat.app.AlertDialog;

import tw.ralvaza.wcp.R;

final class ErrorDialog implements Runnable {

    /**
     * May be null, in which case the generic server-error title and message resources are shown.
     */
    final BillingHelper.ErrorMessage error;
    final boolean resetRunning;
    final boolean notifyToUnity;

    ErrorDialog(BillingHelper.ErrorMessage error, boolean resetRunning, boolean notifyToUnity) {
        this.error = error;
        this.resetRunning = resetRunning;
        this.notifyToUnity = notifyToUnity;
    }

    @Override
    public void run() {

        String title;
        String message;
        if(error != null) {
            title = error.title;
            message = error.message;
        } else {
            title = BillingHelper.mActivity.getString(R.string.payment_server_error_title);
            message = BillingHelper.mActivity.getString(R.string.payment_server_error_message);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(BillingHelper.mActivity);

        builder.k(title);
        builder.f(message);
        builder.i(R.string.dialog_button_ok, new ErrorClickListener(this));
        // Cancelling is routed to the same callback as OK, so the flags are delivered whether the
        // user confirms or cancels.
        builder.setOnCancelListener(new ErrorCancelListener(this));

        AlertDialog dialog = builder.a();
        dialog.show();
    }
}
