/*
 * A callback that receives a chosen JaneCommand and the object that raised it.
 */
package jane.ui;

public interface JaneCommandListener {
    public void commandAction(JaneCommand c, Object obj);
}
