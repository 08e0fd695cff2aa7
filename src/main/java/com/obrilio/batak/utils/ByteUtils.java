package com.obrilio.batak.utils;

import android.util.Base64;

import com.google.gson.Gson;
import com.obrilio.batak.model.BaseModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Socket payload coding: the model's Gson JSON, as UTF-8, gzipped, then Base64 (standard
 * alphabet, padded, no line breaks). Neither method throws; both give null on failure.
 */
public class ByteUtils {

    public static String convertToBase64WithGzip(BaseModel model) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(new Gson().toJson(model).getBytes(StandardCharsets.UTF_8));
            gzip.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the JSON inside a payload. Plain JSON (starting with { or [) is returned as it is.
     */
    public static String getDecompressedGzipString(String compressed) {
        if (compressed == null) {
            return null;
        }
        String trimmed = compressed.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            return trimmed;
        }
        try {
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(trimmed, Base64.DEFAULT)));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = gzip.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            gzip.close();
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
