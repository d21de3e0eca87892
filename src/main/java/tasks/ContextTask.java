package tasks;

import android.content.Context;

import sender.EventSender;

/**
 * Starts the sender: from now on registered events get a repeat task.
 */
public final class ContextTask implements Runnable {
    public final EventSender sender;
    public final Context context;

    public ContextTask(int type, EventSender sender, Context context) {
        this.sender = sender;
        this.context = context;
    }

    @Override
    public void run() {
        sender.context = context;
        sender.scheduling.set(true);
    }
}
