package app.ui.res;

/**
 * Callback that receives the dialog host.
 */
public interface Callback {
    /**
     * @param host dialog host
     */
    void onEvent(AlertDialogBuilderHost host);
}
