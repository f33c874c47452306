package com.seltario.abuding;

import java.io.FileWriter;
import java.io.IOException;

/**
 * The crash log file: CrashHandler appends to it, the screens close it when they are destroyed.
 */
public class FileUtils
{
    private static FileWriter m_writer = null;

    public static synchronized void writeFile(String fileName, String text) throws IOException
    {
        if (m_writer == null)
        {
            // Opened once, appending; later calls reuse it and ignore fileName until releaseFile
            // runs.
            m_writer = new FileWriter(fileName, true);
        }
        m_writer.write(text);
        // Flushed on every call so the text reaches the file before a crash ends the process.
        m_writer.flush();
    }

    public static synchronized void releaseFile()
    {
        try
        {
            if (m_writer != null)
            {
                m_writer.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        m_writer = null;
    }
}
