/*
 * Each run raises EventSender's scheduling flag; nothing here lowers it, so repeated runs change
 * nothing.
 */
package tasks;

import android.content.Context;

import sender.EventSender;

/**
 * Starts the sender: from now on registered events get a repeat task.
 */
public final class ContextTask implements Runnable {
    public final EventSender sender;

    public ContextTask(int type, EventSender sender, Context context) {
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.scheduling.set(true);
    }
}
