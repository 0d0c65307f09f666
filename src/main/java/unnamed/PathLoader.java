package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Class used for loading text paths used in some questions.
 */
public final class PathLoader
{

    /**
     * Reads and parses pairs of numbers from a text file preceeded by a number indicating the number of lines
     * in the text file. Each number is separated by a space: "x y".
     * @param stream Stream where the route is stored.
     * @param factor Percentage by which the coordinates are scaled; -1 values are kept.
     * @return Array of short pairs
     */
    public static short[][] readPairs(InputStream stream, int factor)
    {
        short[][] data = null;
        try
        {
            if (stream != null)
            {
                // A line longer than 128 characters makes the read fail and the whole route
                // becomes null.
                char[] buffer = new char[128]; //assumes a line will never go beyond 128 characters
                InputStreamReader reader = new InputStreamReader(stream);
                String size = TextLoader.readLine(reader, buffer);
                // The first line holds the point count, followed by one "x y" line per point.
                int routeLength = Integer.parseInt(size);
                data = new short[routeLength][2];
                for (int i = 0; i < routeLength; i++)
                {
                    String coordinates = TextLoader.readLine(reader, buffer);
                    int spaceIndex = coordinates.indexOf(' ');
                    data[i][0] = Short.parseShort(coordinates.substring(0, spaceIndex));
                    data[i][1] = Short.parseShort(coordinates.substring(spaceIndex + 1, coordinates.length()));
                    // A -1 coordinate marks a pen lift, so its pair is kept unscaled.
                    if ((data[i][0] != -1) && (data[i][1] != -1))
                    {
                        // The multiply is done in int before dividing, so 50 with factor 75 gives
                        // 37 and not 0.
                        data[i][0] = (short) (data[i][0] * factor / 100);
                        data[i][1] = (short) (data[i][1] * factor / 100);
                    }
                }
            }
        } catch (Exception e)
        {
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (Exception e)
                {
                }

            }
        }
        return data;
    }
}
