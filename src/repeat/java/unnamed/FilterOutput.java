/*
 * Wraps another OutputStream and sends it bytes one at a time: array writes are checked and then
 * split into write(int) calls, so a subclass overriding only write(int) sees every byte.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class FilterOutput extends OutputStream
{
	protected OutputStream out;
	
	public FilterOutput(OutputStream os)
	{
		out=os;
	}
	
	public void write(int b) throws IOException
	{
		out.write(b);
	}
	
	public void write(byte[] b) throws IOException
	{
		write(b,0,b.length);
	}
	
	public void write(byte[] b, int off, int len) throws IOException
	{
		// The OR is negative when any operand is, catching a negative offset or length, a range
		// past the array end, and off+len overflowing int.
		if ((off | len | (b.length - (len + off)) | (off + len)) < 0)
		{
			throw new IndexOutOfBoundsException();
		}
 
		for (int i = 0 ; i < len ; i++)
		{
			write(b[off + i]);
		}
	}
	
	public void flush() throws IOException
	{
		out.flush();
	}
	
	public void close() throws IOException
	{
		// A failed flush is ignored so the wrapped stream is still closed.
		try
		{
			flush();
		}
		catch (IOException ignored) {}
		out.close();
	}
}
