// Stand-in for the Google Drive Android API's file picker screen (the API is not served and needs
// Google Play services, a host program this machine lacks). It lists the files of the stand-in
// Drive folder whose MIME type was asked for; a tap returns that file's DriveId.
package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class OpenFileActivity extends Activity {

    static final String EXTRA_MIME_TYPES = "mime_types";
    private static final String EXTRA_DRIVE_ID = "response_drive_id";

    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Drive");
        List<String> mimeTypes = getIntent().getStringArrayListExtra(EXTRA_MIME_TYPES);

        File[] all = Drive.getFolder(this).listFiles();
        if (all != null) {
            Arrays.sort(all);
            for (File file : all) {
                String mimeType = Metadata.mimeTypeOf(file);
                if (file.isFile() && mimeType != null && (mimeTypes == null || mimeTypes.contains(mimeType))) {
                    files.add(file);
                }
            }
        }

        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra(EXTRA_DRIVE_ID, new DriveId(files.get(position).getAbsolutePath()));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        setContentView(list);
    }
}
