/*
 * Dismisses the host's dialog when it exists and is showing, and first removes the pending timeout
 * message so onTimeout cannot fire once the dialog is gone.
 */
package app.dialog;

final class DismissDialogTask implements Runnable {

    final app.dialog.DialogHost host;

    DismissDialogTask(app.dialog.DialogHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        if (host.dialog != null) {
            if (host.dialog.isShowing()) {
                try {
                    // 关闭dialog前，清理超时消息
                    host.handler.removeMessages(1);
                    host.dialog.dismiss();
                } catch (Exception e) {
                }
            }
        }
    }

}
