package sk.tallemex.math;

public class Conversion
{
    /**
     * Converts byte into integer, treating the byte as unsigned.
     *
     * @param b byte to convert
     * @return value of the byte in range 0 - 255
     */
    public static int unsignedByteToInt(byte b)
    {
        // Masking removes the sign extension, so byte -1 becomes 255 rather than -1.
        return (int) b & 0xFF;
    }
}
