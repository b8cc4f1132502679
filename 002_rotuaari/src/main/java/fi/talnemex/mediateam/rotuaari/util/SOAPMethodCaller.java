/*
 * Runs one reflective method call on its own thread, so a caller can wait for its result with a
 * time limit; run sets done under the object's lock and getResult waits on that same lock.
 */
package fi.talnemex.mediateam.rotuaari.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SOAPMethodCaller extends Thread
{
	private Object object;
	private Method method;
	private Object[] args;

	private Object result = null;
	private boolean done = false;

	public SOAPMethodCaller(Object object,Method method, Object[] args)
	{
		this.object = object;
		this.method = method;
		this.args = args;
	}

	public Object getResult(long timeout)
	{
		try
		{
			// A call that has already ended skips the wait.
			synchronized(this)
			{
				if(!done)
				{
					wait(timeout);
				}
				notifyAll();
			}
		}catch(InterruptedException ie)
		{
			ie.printStackTrace();
		}
		// The thread is stopped whether or not the call ended, so result is null when the timeout
		// ran out first or the invocation threw.
		stop();
		return result;
	}

	public void run()
	{
		try
		{
			System.out.println("Invoking method "+method.getName()+" of class "+object.getClass());
			result = method.invoke(object,args);
			System.out.println(method.getName()+" done!");
		}catch(InvocationTargetException ite)
		{
			ite.printStackTrace();
		}catch(IllegalAccessException iae)
		{
			iae.printStackTrace();
		}
		synchronized(this) { done = true; notifyAll(); }
	}
}
