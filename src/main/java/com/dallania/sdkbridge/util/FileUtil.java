/*
 * Provides two helpers: one writes a string to a file, replacing its contents, and the other reads
 * a file back as a string. Both log failures under the "FileUtil" tag instead of throwing.
 */
package com.dallania.sdkbridge.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtil
{
    public static void writeToFile(String data, String fileStr) {
        try {
            File file = new File(fileStr);
            // A FileOutputStream opened without append truncates the file, and the writer encodes
            // with the platform default charset.
            FileOutputStream fileOutput = new FileOutputStream(file);
            OutputStreamWriter outputWriter = new OutputStreamWriter(fileOutput);
            outputWriter.write(data);
            // Closing the writer flushes any buffered text before closing the underlying stream.
            outputWriter.close();
        }
        catch (Exception e) {
            Log.e("FileUtil", "File write failed: " + e.toString());
        }
    }

    public static String readFromFile(String fileStr)
    {
        // Stays null on any failure, so callers must tell null (read failed) apart from "" (empty
        // file).
        String ret = null;

        try
        {
            File file = new File(fileStr);
            FileInputStream inputStream = new FileInputStream(file);
            InputStreamReader inputReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputReader);
            String receiveString = ""; 
            StringBuilder stringBuilder = new StringBuilder();

            // readLine strips line endings, so "\r\n" and "\n" both come back as "\n" and a
            // trailing newline is lost: "a\nb\n" reads back as "a\nb".
            while ( (receiveString = bufferedReader.readLine()) != null )
            {
                stringBuilder.append("\n").append(receiveString);
            }

            inputStream.close();
            // Each line was appended after a "\n", so the first one is dropped.
            ret = stringBuilder.length() > 0 ? stringBuilder.substring(1) : "";
        }
        catch (FileNotFoundException e)
        {
            Log.e("FileUtil", "File not found: " + e.toString());
        }
        catch (IOException e)
        {
            Log.e("FileUtil", "Can not read file: " + e.toString());
        }
        catch (Exception e)
        {
            Log.e("FileUtil", "readFromFile file fail: " + e.toString());
        }

        return ret;
    }
}
