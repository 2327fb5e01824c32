/*
 * Creates the host's dialog on its first run, then shows it if it is hidden and schedules the
 * timeout message on the host's handler for fifteen seconds later.
 */
package app.dialog;

final class ShowDialogTask implements Runnable {

    final app.dialog.DialogHost host;

    ShowDialogTask(app.dialog.DialogHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // The dialog is built once and then reused, so this task applies host.cancelable only when
        // it creates the dialog.
        if (host.dialog == null) {
            host.dialog = host.new HostDialog(host.context);
            host.dialog.setCancelable(host.cancelable);
        }
        try {
            // Showing and scheduling only when hidden keeps repeated runs from queuing more than
            // one timeout.
            if (!host.dialog.isShowing()) {
                host.dialog.show();
                // 15秒后发送超时消息
                host.handler.sendEmptyMessageDelayed(1, 15 * 1000);
            }
        } catch (Exception e) {
        }
    }

}
