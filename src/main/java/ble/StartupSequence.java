/*
 * Posts handler messages 0, 1 and 2 with 100 ms gaps after a USB connect, so the agent sends the
 * default frame, then the sensitivity and pen-data requests.
 */
package ble;

class StartupSequence implements Runnable {
    final PenAgent agent;

    StartupSequence(PenAgent p) {
        agent = p;
    }

    @Override
    public void run() {
        try {
            agent.handler.sendEmptyMessage(0);
            Thread.sleep(100);
            agent.handler.sendEmptyMessage(1);
            Thread.sleep(100);
            agent.handler.sendEmptyMessage(2);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
