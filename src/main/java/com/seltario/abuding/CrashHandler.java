/*
 * Installs one shared handler for uncaught exceptions that writes the stack trace to a log file,
 * then passes the exception to the handler that was in place before. init must run first: it
 * stores the Context used to find the files directory and saves and replaces the default handler.
 */
package com.seltario.abuding;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements UncaughtExceptionHandler
{
	public static final String TAG = "CrashHandler";

	private Map<String, String> infos = new HashMap<String, String>();
	/**
	 * Created eagerly, so getInstance always returns the same object.
	 */
	private static CrashHandler instance = new CrashHandler();

	private Context mContext;
	private UncaughtExceptionHandler mDefaultHandler;

	private Class<?> mainActivityClass;

	public static final String PROGRAM_BROKEN_ACTION = "com.teligen.wccp.PROGRAM_BROKEN";

	public MyApplication m_app;
	
	/**
	 * When left empty, logError builds a path under the Context's files directory and keeps it, so
	 * later crashes reuse it. A null value makes isEmpty throw, which the catch swallows, so
	 * nothing is written.
	 */
	public String m_fileName;
	public String m_upload_url;

	private CrashHandler()
	{
		m_fileName = "";
		m_upload_url = "";
	}

	public static CrashHandler getInstance()
	{
		return instance;
	}

	public void init(Context context, Class<?> mainActivityClass)
	{
		mContext = context;
		setMainActivityClass(mainActivityClass);
		// The previous default handler is saved before this handler replaces it; a repeated init
		// keeps the one saved first rather than saving itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this)
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void uncaughtException(Thread thread, Throwable ex)
	{

		// handleException always returns true, so this branch always runs: the exception is printed,
		// logError runs, and then the saved default handler ends the process.
		if (handleException(ex) || mDefaultHandler == null)
		{

			System.out.println("uncaughtException--->"+ex.getMessage());
			
			logError(ex);

			try
			{
				// Pauses three seconds before handing over; an interruption only shortens the
				// pause.
				Thread.sleep(3000);
			} catch (InterruptedException e)
			{

			}

			if (mDefaultHandler != null)
			{
				mDefaultHandler.uncaughtException(thread, ex);
			}
		}

	}

	public Class<?> getMainActivityClass()
	{
		return mainActivityClass;
	}

	public void setMainActivityClass(Class<?> mainActivityClass)
	{
		this.mainActivityClass = mainActivityClass;
	}

	private boolean handleException(Throwable ex)
	{
		return true;
	}

	public void collectDeviceInfo(Context ctx)
	{
	}

	private void logError(Throwable ex)
	{
		try
		{
			if (m_fileName.isEmpty())
			{
				m_fileName = mContext.getFilesDir().getAbsolutePath() + "/crash_" + DateUtils.getCurrentDate("yyyyMMddHHmmss") + ".log";
			}
			StringWriter writer = new StringWriter();
			// The trace, with its causes, goes to a string first so FileUtils.writeFile receives
			// it whole.
			ex.printStackTrace(new PrintWriter(writer));
			FileUtils.writeFile(m_fileName, writer.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void Upload()
	{

	}

}
