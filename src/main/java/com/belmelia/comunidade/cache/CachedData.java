/*
 * Caches a string in the file cachedir/<key>.cache under the app cache directory. The key is built
 * from tokens joined with "-". readData and writeData both keep the in-memory copy and the loaded
 * flag in step with the file. Both need App's context to be set.
 */
package com.belmelia.comunidade.cache;

import androidx.annotation.NonNull;

import com.belmelia.comunidade.application.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

@SuppressWarnings("unused")
public class CachedData {

    private String key;
    private String data;
    private boolean loaded;

    /**
     * A null token counts as empty. For example, ("news", null, "7") gives "news--7", while ("",
     * "a") gives "a" because no dash is added while the buffer is still empty.
     */
    public CachedData(String... keyTokens) {
        StringBuilder buffer=new StringBuilder();
        for (String token: keyTokens) {
            if (token == null) {
                token = "";
            }

            boolean multiToken = (buffer.length() > 0);
            String key = (multiToken ? "-" + token : token);
            buffer.append(key);
        }

        setKey(buffer.toString());
    }

    public String readData() {
        StringBuffer fileContent = new StringBuffer();
        File file = new File(new File(App.getAppContext().getCacheDir(), "cachedir"), getKey() + ".cache");

        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are rejoined with '\n' and the final newline is dropped, so "a\nb\n" reads
                // back as "a\nb".
                if (fileContent.length() > 0) {
                    fileContent.append('\n');
                }

                fileContent.append(line);
            }
            loaded = true;
        } catch (IOException e) {
            // A missing or unreadable file leaves data as "" with loaded false.
            loaded = false;
        }
        data = fileContent.toString();

        return data;
    }

    public void writeData(@NonNull String data) {
        // Memory is updated and loaded is set true before the write, so isLoaded stays true even
        // if the write below fails.
        setData(data);

        File folder = new File(App.getAppContext().getCacheDir(), "cachedir");
        File file = new File(folder, getKey() + ".cache");

        if (!folder.exists()) {
            folder.mkdir();
        }

        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // Encodes with the platform default charset, the same one FileReader uses in readData.
            outputStream.write(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(@NonNull String data) {
        this.data = data;
        this.loaded = true;
    }

    public String getKey() {
        return key;
    }

    public void setKey(@NonNull String key) {
        this.key = key;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
