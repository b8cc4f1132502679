package fi.talnemex.mediateam.rotuaari.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>Title: Rotuaari SIP interface and JEMU client</p>
 *
 * <p>Description: Class for forwarding an output stream into a number
 * of output streams. For example, a copy of incoming audio stream can be
 * sent to a speaker and (encoded) to network. </p>
 *
 */
public class CopyOutputStream extends OutputStream {
  /**
   * streams and channelEnabled have the same length. The array index is the channel number.
   */
  private OutputStream[] streams;
  private boolean[] channelEnabled;

  /**
   * Creates an multi-output stream object for the given streams
   * @param streams the streams the output is forwarded to
   */
  public CopyOutputStream(OutputStream[] streams) {
    this.streams = streams;
    // Every channel starts enabled.
    channelEnabled = new boolean[streams.length];
    
    for (int i=0; i<streams.length; i++)
      channelEnabled[i] = true;
  }

  /**
   * Enables or disables the writing to the given channel (stream).
   * 
   * @param channel channel number to enable or disable
   * @param enable if <code>true</code> enables the writing, if
   * <code>false</code> disables the writing
   */
  public void enableChannelWrite(int channel, boolean enable) {
    // A channel outside 0..streams.length-1 throws ArrayIndexOutOfBoundsException before anything
    // changes.
    System.out.println(streams[channel] + (enable?" enabled":" disabled"));
    channelEnabled[channel] = enable;
  }
  
  /**
   * Writes the byte to every enabled stream in the array.
   *
   * @param b to be written
   * @throws IOException
   */
  public void write(int b) throws IOException {
    for(int j=0; j<streams.length; j++) {
        if (channelEnabled[j])
        streams[j].write(b);
    }

  }

  public void write(byte[] b) throws IOException {
    for(int j=0; j<streams.length; j++) {
        if (channelEnabled[j])
        streams[j].write(b, 0, b.length);
    }
  }

   /**
    * Each enabled stream receives len single-byte writes starting at b[off].
    */
   public void write(byte[] b, int off, int len) throws IOException{
     for(int j=0; j<streams.length; j++) {
         for (int i=0; i<len; i++) {
             if (channelEnabled[j])
             streams[j].write(b[off+i]);
         }
     }

  }
  
  /**
   * Flush and close reach disabled streams as well. An exception from one stream stops the loop,
   * so the streams after it are skipped.
   */
  public void flush() throws IOException {
    for(int j=0; j<streams.length; j++) {
        streams[j].flush();
    }
  }

  public void close() throws IOException {
    for(int j=0; j<streams.length; j++) {
          streams[j].close();
    }
  }
}
