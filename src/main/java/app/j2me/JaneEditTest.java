/*
 * A minimal MIDlet that shows a single JaneEdit editor as its only screen. The constructor
 * registers the MIDlet in Environment.midlet. startApp stores the Display in Environment.display
 * before it builds the editor, so both shared fields are set by the time the JaneEdit is
 * constructed.
 */
package app.j2me;

import jane.Environment;
import jane.JaneEdit;
import jane.MainMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//###########################################################################################

public
class JaneEditTest extends MIDlet implements MainMidlet
{

//-------------------------------------------------------------------------------------------
		
	JaneEdit edit;

    Display  display;

//-------------------------------------------------------------------------------------------

    public JaneEditTest()
    {
        // Set in the constructor, so Environment.midlet is already filled when the platform first
        // calls startApp.
        Environment.midlet = this;
    }

//-------------------------------------------------------------------------------------------

    public void
    startApp()
    {
        // Unlike Main, there is no guard against a second call: startApp runs again after a
        // resume, and each run builds a fresh JaneEdit, which drops the earlier text.
        display = Display.getDisplay(this);
        Environment.display = display;
        edit = new JaneEdit(this);
        display.setCurrent(edit);
    }

//-------------------------------------------------------------------------------------------

    public void
    pauseApp()
    {
    }

//-------------------------------------------------------------------------------------------	

    public void
	exitApp()
	{
		try 
		{
			// notifyDestroyed tells the application manager that the MIDlet has ended; any
			// Throwable is printed and swallowed.
			notifyDestroyed();

		} catch(Throwable t) { t.printStackTrace(); }
	}

//-------------------------------------------------------------------------------------------	
	
	public void
	destroyApp(boolean unconditional)
	{
		// The unconditional flag is ignored, and the MIDlet always ends.
		notifyDestroyed();
	}

}

//###########################################################################################
/// EOF /////////////////////////////////////////////////////////////////////////////////////
//###########################################################################################
