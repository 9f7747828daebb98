/*
 * A command whose label text menus display and pass to listeners.
 */
package jane.ui;

public class JaneCommand {
    protected String text;

    public JaneCommand(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
