/* Stand-in for the Ekahau positioning engine SDK (stubs/): the engine could not be reached or asked. */
package com.ekahau.sdk;

public class EngineException extends Exception
{
    public EngineException(String message)
    {
        super(message);
    }
}
