package unnamed;

import java.util.Vector;

/**
 * A server notice (782): a header and a body under a common title, shown for duration
 * milliseconds. Each new notice is queued and put on screen as a toast when it comes; show() puts
 * the next queued one on screen.
 */
public final class Notice {

    private static Vector queue = new Vector(1, 1);

    public String header;

    public String body;

    public String title;

    public int duration;

    public Notice(String header, String body, String title, int duration) {
        this.header = header;
        this.body = body;
        this.title = title;
        this.duration = duration;
        queue.addElement(this);
        show();
    }

    /** Shows the oldest queued notice and drops it from the queue; does nothing when empty. */
    public static void show() {
        if (queue.isEmpty()) {
            return;
        }

        Notice notice = (Notice) queue.elementAt(0);
        queue.removeElementAt(0);
        StringBuffer text = new StringBuffer();
        if (notice.title != null && !notice.title.equals("")) {
            text.append(notice.title).append(": ");
        }
        if (notice.header != null) {
            text.append(notice.header);
        }
        if (notice.body != null && !notice.body.equals("")) {
            text.append(" - ").append(notice.body);
        }
        ChatManager.getInstance().addToast(text.toString());
    }
}
