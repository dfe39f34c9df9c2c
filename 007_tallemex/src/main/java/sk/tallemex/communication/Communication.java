/*
 * Transfers a byte array over a stream pair with text framing: the total length and '|', then
 * chunks of at most 100 bytes, each prefixed by its own length and '|'. The receiver replies byte
 * 6 after the header and after each chunk; sendData reads every reply but judges success by the
 * last one only.
 */
package sk.tallemex.communication;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Communication
	{

		public static boolean sendData(OutputStream oStream, InputStream iStream, byte[] data) throws IOException
			{
			final int MAX_LENGTH=100;
			int length=data.length;
			oStream.write((length+"|").getBytes());
			oStream.flush();
			int answer = iStream.read();
			
			for(int pos=0; pos<length; )
				{
				int l=MAX_LENGTH;
				// The last chunk carries the remainder, so 250 bytes go as 100, 100 and 50.
				if((length-pos)<MAX_LENGTH) l=length-pos;
				oStream.write((l+"|").getBytes());
				oStream.write(data, pos, l);
				oStream.flush();
				answer=iStream.read();
				pos+=l;
				}

			// For empty data no chunk is sent, so only the header's reply is checked.
			if(answer==6) return true;
			return false;
			}

		public static byte[] readData(OutputStream oStream, InputStream iStream) throws IOException
			{
			StringBuilder sb=new StringBuilder();
			char b=(char)iStream.read();
			
			while(b!='|')
				{
				if(b==(char)-1) throw new EOFException();
				sb.append(b);
				b=(char)iStream.read();
				}
			int length=Integer.parseInt(sb.toString());
			if(length<0) throw new IOException("Invalid length: "+length);
			ByteArrayOutputStream data=new ByteArrayOutputStream(Math.min(length, 4096));
			byte[] buffer=new byte[4096];
			oStream.write(((byte)6));
			for(int pos=0; pos<length; )
				{
				// each chunk carries its own length prefix
				sb.setLength(0);
				b=(char)iStream.read();
				while(b!='|')
					{
					if(b==(char)-1) throw new EOFException();
					sb.append(b);
					b=(char)iStream.read();
					}
				int l=Integer.parseInt(sb.toString());
				// Refusing a chunk longer than the bytes still expected keeps the total at exactly
				// the announced length.
				if(l<0 || l>length-pos) throw new IOException("Invalid chunk length: "+l);
				for(int r=0; r<l; )
					{
					// A read may return fewer bytes than asked, so this repeats until the whole
					// chunk arrives.
					int n=iStream.read(buffer, 0, Math.min(buffer.length, l-r));
					if(n<0) throw new EOFException();
					data.write(buffer, 0, n);
					r+=n;
					}
				pos+=l;
				oStream.write(((byte)6));
				}
			return data.toByteArray();
			}
		
	}
