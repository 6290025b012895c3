/*
 * Logs debug output only while a static flag, off by default, is set by setDebugEnabled; each of
 * the four level methods then writes to android.util.Log and passes the same text, prefixed with a
 * level letter and the tag, to every registered listener. The listener list lives in one lazily
 * created instance that getLogger builds under a class lock, so every static method that touches
 * listeners goes through it.
 */
package kr.co.callalin.utility;

import android.util.Log;

import java.util.ArrayList;

public class Logger
{
	private static Logger logger;
	private static boolean debugEnabled = false;
	private ArrayList<LogListener> logListeners;
	
	/**
	 * A listener added twice is called twice per line; removeLogListener drops only the first
	 * matching entry.
	 */
	public static void addLogListener(LogListener logListener)
	{
		getLogger().logListeners.add(logListener);
	}
	public static void d(String tag, String msg)
	{
		if(isDebugEnabled())
		{
			Log.d(tag, msg);
			// With tag "Net" and msg "ok", each listener receives "D/Net: ok".
			if(getLogger().logListeners != null)
				if(!getLogger().logListeners.isEmpty())
					for(LogListener logListener : getLogger().logListeners)
						logListener.onLog("D/" + tag + ": " + msg);
		}
	}
	public static void e(String tag, String msg)
	{
		if(isDebugEnabled())
		{
			Log.e(tag, msg);
			if(getLogger().logListeners != null)
				if(!getLogger().logListeners.isEmpty())
					for(LogListener logListener : getLogger().logListeners)
						logListener.onLog("E/" + tag + ": " + msg);
		}
	}
	
	public static synchronized Logger getLogger()
	{
		
			if (logger == null)
			{
				logger = new Logger();
				logger.logListeners = new ArrayList<LogListener>();
			}

			return logger;
	}
	
	public static boolean isDebugEnabled()
	{
		return debugEnabled;
	}
	public static void removeLogListener(LogListener logListener)
	{
		getLogger().logListeners.remove(logListener);
	}
	public static void setDebugEnabled(boolean debugEnabled)
	{
		Logger.debugEnabled = debugEnabled;
	}

	public static void v(String tag, String msg)
	{
		if(Logger.isDebugEnabled())
		{
			Log.d(tag, msg);
			if(getLogger().logListeners != null)
				if(!getLogger().logListeners.isEmpty())
					for(LogListener logListener : getLogger().logListeners)
						logListener.onLog("I/" + tag + ": " + msg);
		}
	}

	public static void w(String tag, String msg)
	{
		if(Logger.isDebugEnabled())
		{
			Log.w(tag, msg);
			if(getLogger().logListeners != null)
				if(!getLogger().logListeners.isEmpty())
					for(LogListener logListener : getLogger().logListeners)
						logListener.onLog("W/" + tag + ": " + msg);
		}
	}


	public interface LogListener
	{
		void onLog(String log);
	}
}
