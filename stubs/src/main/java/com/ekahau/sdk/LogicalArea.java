/* Stand-in for the Ekahau positioning engine SDK (stubs/): a named area of a map (the stand-in reports none). */
package com.ekahau.sdk;

public class LogicalArea
{
}
