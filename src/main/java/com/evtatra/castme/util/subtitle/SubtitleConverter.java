/*
 * Turns a subtitle file into a file in dstDir named after the source's base name, with the
 * handling chosen by the source's extension. VTT files are copied unchanged. SRT files are
 * rewritten line by line, with periods in place of commas in the timing lines. ASS, SCC, XML and
 * STL files, plus any other extension, are parsed by a subtitleformat parser and written out as
 * lines through SubtitleUtils. One lazily created shared instance is handed out by getInstance.
 */
package com.evtatra.castme.util.subtitle;

import android.util.Log;

import com.evtatra.castme.common.SubtitleUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;

import org.apache.commons.io.FileUtils;

import subtitleformat.AssFormat;
import subtitleformat.DefaultFormat;
import subtitleformat.FormatParseException;
import subtitleformat.SccFormat;
import subtitleformat.StlFormat;
import subtitleformat.SubtitleFormat;
import subtitleformat.XmlFormat;

public class SubtitleConverter {
    private static final String TAG = "";
    /**
     * Created on the first getInstance call and reused afterwards; the converter holds no other
     * state.
     */
    private static SubtitleConverter instance;


    public static SubtitleConverter getInstance() {
        if (instance == null)
            instance = new SubtitleConverter();
        return instance;
    }

    /**
     * Returns the copied or written file; parse failures from the subtitleformat parsers surface
     * as IOException, so callers handle a single exception type.
     */
    public File convert(File srcFile, File dstDir, String lang) throws IOException {
        String nameWithoutExt;
        String name = srcFile.getName();
        Log.d(TAG, "name = " + name);
        int dot = name.lastIndexOf('.');
        // With no dot, lastIndexOf gives -1, so ext becomes the whole name: "movie" yields ext
        // "movie" and base "movie", which falls to the default case, while "a.b.srt" gives ext
        // "srt" and base "a.b".
        String ext = name.substring(dot + 1);
        nameWithoutExt = dot < 0 ? name : name.substring(0, dot);

        File dstFile;
        String dstPath;
        String dstPathWithoutExt;
        // Both destination paths are built the same way, dstDir plus the base name with nothing
        // appended, so every branch writes to dstDir/nameWithoutExt.
        dstPathWithoutExt = dstDir + "/" + nameWithoutExt + "";
        dstPath = dstDir + "/" + nameWithoutExt + "";

        SubtitleFormat subtitleFormat = new DefaultFormat(); // used for unrecognized extensions
        try {
            // The match is case-sensitive, so an extension such as "SRT" or "Vtt" goes to the
            // default parser.
            switch (ext) {
                case "vtt":
                    dstFile = new File(dstPathWithoutExt);
                    Log.d(TAG, "" + dstPathWithoutExt + " , lang " + lang);
                    // VTT input needs no conversion, so it is copied byte for byte and returned
                    // straight away.
                    FileUtils.copyFile(srcFile, dstFile);
                    return dstFile;

                case "srt":
                    // SRT
                    Log.d(TAG, "" + lang);
                    return convertSrtToVtt(srcFile, dstPathWithoutExt, lang);

                case "ass":
                    // ASS
                    Log.d(TAG, "" + lang);
                    subtitleFormat = new AssFormat();
                    break;
                case "scc":
                    // SCC
                    Log.d(TAG, "" + lang);
                    subtitleFormat = new SccFormat();
                    break;
                case "xml":
                    // XML
                    Log.d(TAG, "XML = " + lang);
                    subtitleFormat = new XmlFormat();
                    break;
                case "stl":
                    // STL
                    Log.d(TAG, "" + lang);
                    subtitleFormat = new StlFormat();
                    break;
                default:
                    break;
            }
            // Every branch that breaks out of the switch reaches here with a parser chosen; the
            // stream is opened for this parse and closed by try-with-resources after the parsed
            // lines are written.
            try (FileInputStream inputStream = new FileInputStream(srcFile)) {
                SubtitleUtils.writeLines(
                        dstPath,
                        subtitleFormat.parseFile(srcFile.getName(), inputStream).toLines()
                );
            }
        } catch (FormatParseException ex) {
            throw new IOException(ex);
        }

        return new File(dstPath);
    }

    // convert from srt to vtt
    private File convertSrtToVtt(File srcFile, String dstPath, String lang) throws IOException {
        File dstFile = new File(dstPath);
        BufferedReader reader = null;
        BufferedWriter writer = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(srcFile);
            // The whole source is read into one string first, with lang passed to
            // SubtitleUtils.readText, and is then reread line by line from memory.
            String strSubs = SubtitleUtils.readText(fileInputStream, lang);
            StringReader br = new StringReader(strSubs);
            reader = new BufferedReader(br);
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dstFile), "UTF-8"));
            // The output begins with an empty header line followed by one blank line.
            writer.write("");
            writer.write('\n');
            writer.write('\n');
            String line;
            // Each pass consumes one SRT block. The counter line is copied as is. In the timing
            // line every comma becomes a period, so "00:00:01,500 --> 00:00:03,000" becomes
            // "00:00:01.500 --> 00:00:03.000". The text lines up to the next blank line or end of
            // input are joined with single spaces into one line, followed by a blank line.
            while ((line = reader.readLine()) != null) {
                writer.write(line);
                writer.write('\n');
                line = reader.readLine(); // read and convert time
                writer.write(line.replaceAll(",", "."));
                writer.write('\n');
                StringBuilder sb = new StringBuilder();
                sb.append(reader.readLine()); // read first line of subtitle
                while ((line = reader.readLine()) != null && !line.equals("")) { // read rest lines of subtitle
                    sb.append(" ");
                    sb.append(line);
                }
                writer.write(sb.toString());
                writer.write('\n');
                writer.write('\n');
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException while trying to convert srt --> vtt subs.", new Exception(e));
        } finally {
            // Each close runs only for what was actually opened, and the writer is flushed before
            // closing so buffered text reaches the file.
            if (reader != null)
                reader.close();
            if (fileInputStream != null)
                fileInputStream.close();
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
        Log.d(TAG, "" + dstFile.getPath());
        return dstFile;
    }
}
