/*
 * Adds onCancel to BooleanCallback's onTrue and onFalse, giving three outcomes.
 */
package melnevex.lib.ui.listener;

public interface ConfirmDialogListener extends BooleanCallback {

    void onCancel();
}
