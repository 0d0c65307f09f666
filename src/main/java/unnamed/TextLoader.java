package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Class to load lines from TXT strings, mainly questions and answers.
 *
 */
public final class TextLoader
{

    /**
     * All the lines currently read from the file.
     */
    private String[] lines;

    /**
     * Creates an empty loader.
     */
    public TextLoader()
    {
    }

    /**
     * Loads lines from the given stream.
     * The current lines are removed.
     * 
     * @param stream The stream.
     * @param stream2 Stream whose lines hold comma separated UTF-8 byte values; used when stream is null.
     * @param bufferSize Size of the buffer.
     * @param maxLines Number of lines to read.
     * 
     * @return The file was loaded okay?
     */
    public boolean loadLines(InputStream stream, InputStream stream2, int bufferSize, int maxLines)
    {
        boolean success = true;
        if (stream != null)
        {
            InputStreamReader reader = null;
            reader = new InputStreamReader(stream);
            char[] buffer = new char[bufferSize];
            // Exactly maxLines entries are allocated; lines beyond the end of the stream stay
            // null.
            lines = new String[maxLines];

            try
            {
                //read maxLines lines, one after another
                for (int i = 0; i < maxLines; i++)
                {
                    // readLine swallows read errors, so this branch always reports success.
                    lines[i] = readLine(reader, buffer);
                }
            } finally
            {
                try
                {
                    reader.close();
                } catch (Exception e)
                {
                }
            }
        } else
        {
            InputStreamReader reader = null;
            // This branch is only reached when stream is null; if stream2 is also null the reader
            // cannot be built.
            reader = new InputStreamReader(stream2);
            char[] buffer = new char[bufferSize];
            // One byte per token needs at most half the characters of the line, since each value
            // comes with a comma.
            byte[] bytes = new byte[bufferSize / 2];
            lines = new String[maxLines];

            try
            {
                //read maxLines lines and decode each one from its byte values
                for (int i = 0; i < maxLines; i++)
                {
                    String line = readLine(reader, buffer);
                    if (line != null)
                    {
                        int commaIndex = -1;
                        boolean more = true;
                        int j = 0;
                        while (more == true)
                        {
                            if (j > 0)
                            {
                                // From the second token on, commaIndex moves to the comma that
                                // ended the last token.
                                commaIndex = line.indexOf(',', commaIndex + 1);
                            }
                            int foundIndex = line.indexOf(',', commaIndex + 1);
                            String token;
                            if (foundIndex == -1)
                            {
                                more = false;
                                token = line.substring(commaIndex + 1, line.length());
                            } else
                            {
                                token = line.substring(commaIndex + 1, foundIndex);
                            }
                            // Byte.parseByte accepts only -128 to 127, so bytes above 127 must be
                            // stored as negative numbers; "72,105" decodes to "Hi".
                            bytes[j++] = Byte.parseByte(token);
                        }
                        byte[] trimmed = new byte[j];
                        System.arraycopy(bytes, 0, trimmed, 0, j);
                        lines[i] = new String(trimmed, "UTF-8");
                    } else
                    {
                        lines[i] = null; //empty line
                    }
                }
            } catch (IOException e)
            {
                success = false;
            } finally
            {
                try
                {
                    reader.close();
                } catch (Exception e)
                {
                }
            }
        }
        return success;
    }

    /**
     * Reads a line from the given <code>Reader</code> using
     * the specified <code>char[]</code> as the buffer.
     * 
     * @param reader The stream reader.
     * @param buffer The buffer.
     * @return The line from the stream, or null if it is empty or cannot be read.
     */
    public static String readLine(Reader reader, char[] buffer)
    {
        String line = null;
        try
        {
            int c;
            // Reading stops at line feed (10) or end of stream, and carriage return (13) is
            // dropped, so CRLF files read like LF files.
            char exit = 10;
            boolean reading = true;
            int count = 0;
            // Ignore CR characters
            while (reading)
            {
                if (((c = reader.read()) == exit) || (c == -1))
                {
                    reading = false;
                } else
                {
                    if (c != 13)
                    {
                        // A line longer than the buffer throws, and the exception makes the line
                        // come back null.
                        buffer[count++] = (char) c;
                    }
                }
            }
            // Nothing read: empty line or end of stream
            if (count == 0)
            {
                line = null;
            } else
            {
                // Create a string with everything except for an \n
                line = new String(buffer, 0, count);
            }
        } catch (Exception e)
        {
        }
        return line;
    }

    /**
     * Obtains a specific line from the internal line list.  If the
     * index is invalid, null is returned.
     * 
     * @param line Which line.
     * @return Line.
     */
    public String getLine(int line)
    {
        String ret = null;
        // Calling this after clear throws, because the line array is gone.
        if ((line > -1) && (line < this.lines.length))
        {
            ret = this.lines[line];
        }
        return ret;
    }

    /**
     * Clears the whole lines.
     */
    public void clear()
    {
        this.lines = null;
    }
}
