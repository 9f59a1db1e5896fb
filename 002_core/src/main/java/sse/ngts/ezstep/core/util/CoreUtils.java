package sse.ngts.ezstep.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.log4j.Logger;

public class CoreUtils {
    private static final Logger log = Logger.getLogger(CoreUtils.class);


    private static final Gson GSON;
    private static final Gson GSON_PRETTY;

    static {
        // Gson instances are thread-safe, so one shared pair serves all callers.
        GSON = new GsonBuilder().create();
        GSON_PRETTY = new GsonBuilder().setPrettyPrinting().create();
    }

    /**
     * 读取JSON文件（跳过BOM）并用Gson解析为实体类
     *
     * @param jsonPath JSON文件的路径
     * @param clazz    对应的实体类
     * @return Gson解析的实体类
     * @throws Exception 读取或解析失败时抛出
     */
    public static <T> T loadJsonFile(String jsonPath, Class<T> clazz) throws Exception {
        try {


            FileInputStream fis = new FileInputStream(jsonPath);
            // false drops any detected BOM so Gson never sees it as a leading character; UTF-16
            // and UTF-32 marks are detected and skipped too.
            BOMInputStream bomIs = new BOMInputStream(fis, false, ByteOrderMark.UTF_8
                    , ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_16LE, ByteOrderMark.UTF_32BE
                    , ByteOrderMark.UTF_32LE);

            // The bytes are decoded in the charset of the BOM found, UTF-8 without one; closing the
            // reader also closes the file stream.
            try (Reader reader = new InputStreamReader(bomIs, bomIs.hasBOM() ? bomIs.getBOMCharsetName() : "utf-8")) {
                return GSON.fromJson(reader, clazz);
            }


        } catch (Exception e) {
            // Logs with the path and rethrows the same exception, so callers still see the
            // failure.
            log.error("load json file " + jsonPath + " exception ", e);
            throw e;

        }

    }

    public static String toPrettyFormat(Object json) {
        // Takes any object and serializes it with indentation; a JSON string passed in is written
        // as a quoted string, not reformatted.
        return GSON_PRETTY.toJson(json);
    }

}
