/*
 * Reads a text file from the app's assets into one string. On any failure it returns whatever was
 * read before the error, so a missing asset yields an empty string rather than an exception.
 */
package com.evtetra.utc.core;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class AssetReader {

    static String readAssetText(String name, Context ctx) {
        InputStream in = null;
        InputStreamReader reader = null;
        BufferedReader br = null;
        String l;
        StringBuilder sb = new StringBuilder();
        try {
            in = ctx.getResources().getAssets().open(name, AssetManager.ACCESS_RANDOM);
            reader = new InputStreamReader(in);
            br = new BufferedReader(reader);
            // readLine drops line terminators, so each line is rejoined with \n; a file without a
            // final newline still gets one, and CRLF becomes LF.
            while ((l = br.readLine()) != null) {
                sb.append(l).append("\n");
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (reader != null)
                    reader.close();
                if (in != null)
                    in.close();
                if (br != null)
                    br.close();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return sb.toString();
    }
}
