/*
 * A MIDlet that runs a small edit, compile and run cycle. The main menu leads to a file picker;
 * the picked file is loaded into a JaneEdit, whose Save, Build and Run commands write the file
 * back, compile it with the jcc3 Compiler into a JaneLog, or start its class named Main in a
 * JccVM. The class also acts as the ResourceFinder for that compiler and VM, answering folder,
 * file, open and list queries through FSConnection. curFile is set when a file is picked and read
 * by the worker threads that Save, Build and Run start, so that file and network work stays off
 * the UI callback.
 */
package app.j2me;

import jane.Environment;
import jane.JaneEdit;
import jane.MainMidlet;
import jane.io.FSConnection;
import jane.ui.JaneCommand;
import jane.ui.JaneCommandListener;
import jane.ui.JaneFilePicker;
import jane.ui.JaneLog;
import jane.ui.JaneMenu;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import jcc3.compiler.Resource;
import jcc3.compiler.ResourceFinder;
import jcc3.compiler.j2me.J2MEResource;
import jcc3.vm.JccVM;

//###########################################################################################

public 
class Main extends MIDlet
            implements ResourceFinder, MainMidlet, JaneCommandListener, CommandListener
{

//-------------------------------------------------------------------------------------------

	public static Form form;
	
    /**
     * Built once in startApp; its menu holds the JaneCommand objects below.
     */
    JaneEdit editor;

    /**
     * Editor commands are matched by object identity in commandAction(JaneCommand, Object), so
     * these references must be the same ones added to the menu.
     */
    JaneCommand commandClose;
    JaneCommand commandSave;
    JaneCommand commandBuild;
    JaneCommand commandRun;
    JaneCommand commandExit;

    /**
     * Also serves as the "already started" flag in startApp.
     */
    List mainMenu;
    /**
     * CMD_SELECT is accepted together with List.SELECT_COMMAND, which an IMPLICIT list fires when
     * an item is chosen.
     */
    Command CMD_SELECT = new Command("Select" , Command.OK    , 1);
    Command CMD_BACK   = new Command("Back"   , Command.BACK  , 1);
    JaneLog  log;
    JaneFilePicker picker;

	/**
	 * Null until the first pick; a pick sets it even when the picker returns no path.
	 */
	String curFile = null;

//-------------------------------------------------------------------------------------------

	protected void
    startApp() throws MIDletStateChangeException
    {
        // These are refreshed before the early return, so they are also set again on a resume.
        Environment.midlet = this;
        Environment.display = Display.getDisplay(this);

        // startApp runs again when the MIDlet resumes after pauseApp: the screens and the editor's
        // text are kept, and the Display shows again the screen that was current at the pause.
        if(mainMenu != null)
            return;

        // Item order is part of the contract: commandAction(Command, Displayable) reads 0 as New,
        // 1 as Open, 2 as About and 3 as Exit.
        mainMenu = new List("Menu" , List.IMPLICIT);
        mainMenu.append("New", null);
        mainMenu.append("Open", null);
        mainMenu.append("About", null);
        mainMenu.append("Exit", null);
        mainMenu.setCommandListener(this);

        Environment.display.setCurrent(mainMenu);

        editor = new JaneEdit(this);
		// The cast passes this as a JaneCommandListener, so editor commands arrive in
		// commandAction(JaneCommand, Object), where sender == editor routes them.
		editor.setCommandListener((JaneCommandListener) this);
        JaneMenu menu = editor.menu;
        menu.addElement(commandSave = new JaneCommand("Save"));
        menu.addElement(commandBuild = new JaneCommand("Build"));
        menu.addElement(commandRun = new JaneCommand("Run"));
        menu.addElement((JaneCommand) null);
        menu.addElement(commandClose= new JaneCommand("Close"));
        menu.addElement(commandExit = new JaneCommand("Exit"));
		// Build clears and shows this log each time before the compiler writes to its stream.
		log = new JaneLog();
    }

//-------------------------------------------------------------------------------------------	

	protected void
    pauseApp()
    {
    }

//-------------------------------------------------------------------------------------------	

	protected void
    destroyApp(boolean unconditional)
			throws MIDletStateChangeException
	{
		// The unconditional flag is ignored.
		notifyDestroyed();
	}

//-------------------------------------------------------------------------------------------	

	public void
	exitApp()
	{
		try 
		{
			notifyDestroyed();

		} catch(Throwable t) { t.printStackTrace(); }
	}

//-------------------------------------------------------------------------------------------	

	public void
    commandAction(JaneCommand c, Object sender)
    {
		// Dispatch is by sender identity: commands from the editor, or from the file picker that
		// is current.
		if(sender == editor)
		{
			if(c == commandClose)
			{
				Environment.display.setCurrent(mainMenu);
			}
			else if(c == commandSave)
			{
				// The save runs on its own thread. setModified(false) is reached only after both
				// the stream and the connection close without an error. On any failure an Alert is
				// shown, then the editor returns.
				new Thread()
					{
						public void run()
						{
							try 
							{
								System.out.println("saving "+curFile);
								FSConnection file = FSConnection.open(curFile);
								try
								{
									// On the JSR-75 path openOutputStream truncates to zero first,
									// so shorter text leaves no tail of the old content.
									if(!file.exists())
										file.create();
									OutputStream os = file.openOutputStream();
									try
									{
										editor.writeText(os);
									}
									finally
									{
										os.close();
									}
								}
								finally
								{
									file.close();
								}
								editor.setModified(false);

							} catch(Throwable t) { t.printStackTrace();
							Environment.display.setCurrent(
								new Alert("Error", "File: "+curFile+" : "
									+t.toString()+" : "+t.getMessage(), null,
									AlertType.ERROR), editor); }
						}

					}.start();
			}
			else if(c == commandBuild)
			{
				// The constructor call is the whole compile here. It takes the one source file
				// curFile, this as the ResourceFinder for lookups, the log stream for messages and
				// the JCC generator. "done" prints only when no Throwable escapes.
				new Thread()
					{
						public void run()
						{
							log.clear();
							log.show();

							try
							{                               
								new jcc3.compiler.Compiler(new String[] { curFile },
											Main.this,
											log.getPrintStream(),
											jcc3.compiler.Compiler.JCC_GENERATOR);
								log.getPrintStream().println("done");

							} catch(Throwable t) { t.printStackTrace();
							// A compilation error prints as File.jc3:LINE: message.
							log.getPrintStream().println(t instanceof jcc3.compiler.JccCompilerException ? t.getMessage() : t.toString()); }
						}
					}.start();
			}
			else if(c == commandRun)
			{
				new Thread()
					{
						public void run()
						{
							try
							{
								JccVM vm = new JccVM(Main.this,
												new String[]{curFile.substring(0, curFile.lastIndexOf('/'))
												+"/classes"}
												);
								// The class named Main is loaded before bootstrap. The editor is
								// shown again only after bootstrap returns or throws.
								vm.ensureClassLoaded("Main");
								vm.bootstrap();

								Environment.display.setCurrent(editor);

							} catch(Throwable t){t.printStackTrace();
							Environment.display.setCurrent(
							new Alert("Error", t.toString(), null, AlertType.ERROR),
								editor);}
						}

					}.start();
			}
			else if(c == commandExit)
			{
				exitApp();
			}
		}
		else if(sender == picker)
		{
			// Only PICK_COMMAND is acted on; other picker commands fall through with no effect.
			if(c == JaneFilePicker.PICK_COMMAND)
			{
				String path = picker.getPath();
				curFile = path;
				if(path != null)
				{
					editor.setTitle(path.substring(path.lastIndexOf('/')+1));
					// The old text is cleared first, so the inserted file replaces it rather than
					// being added to it.
					editor.clearText();

					try  
					{
						FSConnection file = FSConnection.open(path);
						try
						{
							// The buffer is sized from fileSize cast to int and filled by readFully, as
							// one read call may return fewer bytes.
							byte[] buf = new byte[(int)file.fileSize()];
							DataInputStream in = new DataInputStream(file.openInputStream());
							try
							{
								in.readFully(buf);
							}
							finally
							{
								in.close();
							}
							// The bytes are decoded with the platform's default character
							// encoding.
							editor.insertText(new String(buf));
						}
						finally
						{
							file.close();
						}
						// Marked unmodified after insertText, so a freshly loaded file does not
						// count as an edit.
						editor.setModified(false);

						Environment.display.setCurrent(editor);

					} catch(Throwable t) { t.printStackTrace();
					// After a load error the Alert returns to the main menu, not the editor.
					Environment.display.setCurrent(new Alert("Error", "File: "+curFile+" : "
									+t.toString(), null, AlertType.ERROR), mainMenu); }
				}
			}
		}
    }

//-------------------------------------------------------------------------------------------

	public void  commandAction(Command c, Displayable d)
	{
		if(d == mainMenu)
		{
			if(c == CMD_SELECT || c == List.SELECT_COMMAND)
			{
				int index = mainMenu.getSelectedIndex();

				if(index == 0)
				{
					// New uses a save-as picker, but its result goes through the same PICK_COMMAND
					// handling as Open.
					picker = new JaneFilePicker(JaneFilePicker.MODE_SAVEAS);
					picker.setCommandListener(this);
					picker.pick();
				}
				else if(index == 1)
				{
					picker = new JaneFilePicker(JaneFilePicker.MODE_OPEN);
					picker.setCommandListener(this);
					picker.pick();
				}
				else if(index == 2)
				{
					Form formAbout = new Form("About");
					
					formAbout.append("Jcc v3.01\n");

					try 
					{
						// The /version resource is read byte by byte, with each byte cast to a
						// char. If it is missing, the null stream throws, the exception is caught,
						// and the form shows only the first line.
						InputStream is = this.getClass().getResourceAsStream("/version");
						StringBuffer buf = new StringBuffer();
						int ch;
						while((ch = is.read()) != -1)
							buf.append((char)ch);

						formAbout.append(buf.toString());

						is.close(); 

					} catch(Exception e) {e.printStackTrace();}

					formAbout.addCommand(CMD_BACK);
					formAbout.setCommandListener(this);

					Environment.display.setCurrent(formAbout);
				}
				else if(index == 3)
					exitApp();
			}
		}
		else if(d instanceof Form)
		{
			// Any command on any Form (here only About's Back) returns to the main menu.
			Environment.display.setCurrent(mainMenu);
		}
	}

//-------------------------------------------------------------------------------------------

    public boolean 
    isFolder(String path)
    {
        try
		{
            FSConnection fs = FSConnection.open(path);
			try
			{
				if(!fs.exists() || !fs.isDirectory())
					return false;
			}
			finally
			{
				fs.close();
			}
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

//-------------------------------------------------------------------------------------------

	public boolean
	fileExists(String path)
	{
		// Returns true only for an existing entry that is not a directory; an IOException counts
		// as false.
		try
		{
            FSConnection fs = FSConnection.open(path);
			try
			{
				if(!fs.exists() || fs.isDirectory())
					return false;
			}
			finally
			{
				fs.close();
			}
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
	}

//-------------------------------------------------------------------------------------------

    public Resource
    openResource(String path, boolean create) throws IOException
    {
        // The directory check comes first, then existence. A missing file is created only when
        // create is set. On success the open connection is handed to J2MEResource, which owns it
        // from then on.
        FSConnection fs = FSConnection.open(path);
        if(fs.isDirectory())
        {
            fs.close();
            throw new IOException("Resource '"+path+"' is a directory");
        }

        if(!fs.exists())
        {
            if(create)
                fs.create();

            else
            {
                fs.close();
                throw new IOException("Resource '"+path+"' not found");
            }
        }

        return new J2MEResource(fs);
    }

//-------------------------------------------------------------------------------------------

    public String[]
    listFiles(String path) throws IOException
    {
        // Every failing branch closes the connection before it throws, so no connection is left
        // open on error.
        FSConnection fs = FSConnection.open(path);

        if(!fs.exists())
        {
            fs.close();
            throw new IOException("Resource '"+path+"' doesn't exist");
        }

        if(!fs.isDirectory())
        {
            fs.close();
            throw new IOException("Resource '"+path+"' is not a directory");
        }

        String[] list = fs.listFiles();
        fs.close();

        return list;
    }

}

//###########################################################################################
/// EOF /////////////////////////////////////////////////////////////////////////////////////
//###########################################################################################
