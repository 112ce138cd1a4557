/*
 * Default heartbeat loop of BaseMailChecker: it starts the strategy, marks the owner alive, then
 * calls checkNow once per interval unless paused. On interrupt or loop exit it stops the strategy
 * only when the owner is disabled, so a run that ends without stop keeps its strategy running.
 * Finally it clears alive.
 */
package com.sina.free.sm.pro.check;

import com.sina.free.sm.pro.support.Logger;

class CheckThread extends Thread {

    boolean running = true;
    final BaseMailChecker owner;

    CheckThread(BaseMailChecker owner) {
        super();
        this.owner = owner;
    }

    /**
     * Clears alive at once rather than waiting for run to finish, so a start that follows builds a
     * new strategy.
     */
    public void shutdown() {
        this.running = false;
        // clean alive flag
        owner.setAlive(false);
        interrupt();
    }

    public void run() {
        // kickstart the connection
        if (owner.strategy != null) {
            owner.strategy.start();
        }

        owner.setAlive(true);
        while (running) {
            try {
                Thread.sleep(owner.getInterval());
                // Any other throwable from checkNow is swallowed below, so one failed check does
                // not end the loop.
                if (!owner.isPaused() && owner.strategy != null) {
                    owner.strategy.checkNow();
                }
            } catch (InterruptedException ex) {
                // should not release during paused
                if (!owner.isEnabled() && owner.strategy != null) {
                    owner.strategy.stop();
                }
                Logger.debug(BaseMailChecker.TAG, "CheckThread Interrupted");
                break;
            } catch (Throwable ex) {
                // ignore any other errors
            }
        }

        // Reached when running is cleared without an interrupt; the same enabled test as in the
        // catch applies.
        if (!owner.isEnabled() && owner.strategy != null) {
            owner.strategy.stop();
        }
        owner.setAlive(false);
    }
}
