/* Stand-in for the Ekahau positioning engine SDK (stubs/): a device's status, level 0..3 (the stand-in reports none). */
package com.ekahau.sdk;

public class Status
{
    private final int level;
    private final String text;

    Status(int level, String text)
    {
        this.level = level;
        this.text = text;
    }

    public int getLevel() { return level; }

    public String toString() { return text; }
}
