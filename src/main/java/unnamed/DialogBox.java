/*
 * Holds a dialog's id, type and state; each new one becomes the static instance.
 */
package unnamed;

public final class DialogBox {
	public int id;
	public byte type;
	public byte state;
	public static DialogBox instance;
	public DialogBox() {
		instance=this;
	}
}
