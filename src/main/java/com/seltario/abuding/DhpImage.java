package com.seltario.abuding;

/**
 * An image as one int per pixel and channel, row by row.
 */
public class DhpImage
{
    public int m_height;
    public int m_width;
    public int[] m_data;

    public DhpImage(int height, int width, int channels)
    {
        m_height = height;
        m_width = width;
        // Channels is not stored, so callers must keep it to index m_data.
        m_data = new int[height * width * channels];
    }
}
