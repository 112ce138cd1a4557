/*
 * Reads lines from PushCheck's connection and hands each non-blank one to handleMessage. The loop
 * runs while running is set and the connection exists and reports connected. After a read error it
 * reopens the connection if still running, or closes it after shutdown, and then the loop
 * condition decides whether to go on. stop ends it by clearing the connection and the running
 * flag.
 */
package com.sina.free.sm.pro.check;

import com.sina.free.sm.pro.net.TunnelConnection;
import com.sina.free.sm.pro.support.Logger;

import java.io.IOException;

class ListenThread extends Thread {

    boolean running = true;
    final PushCheck owner;

    ListenThread(PushCheck owner) {
        super();
        this.owner = owner;
    }

    public void shutdown() {
        this.running = false;
        interrupt();
    }

    public void run() {
        TunnelConnection connection;
        // stop() may clear owner.connection meanwhile, so each round reads it once
        while ((connection = owner.connection) != null && running && connection.isConnected()) {
            try {
                String message = connection.readLine(120);
                // Lines of only whitespace are skipped.
                if (message.trim().length() > 0) {
                    owner.handleMessage(message);
                }
            } catch (IOException ex) {
                try {
                    // stop clears running before closing the connection, so a read failing during
                    // stop closes rather than reopens. The field is read again because stop may
                    // have set it to null.
                    if (running) {
                        if (null != owner.connection)
                            owner.connection.reopen("ListenThread IOException " + ex.getLocalizedMessage());
                    } else {
                        if (null != owner.connection)
                            owner.connection.close();
                    }
                } catch (Exception ignore) {
                }
            }
        }
        Logger.debug(PushCheck.TAG, "End ListenThread run." + this);
    }
}
