// Stand-in for the Google Drive Android API's DriveResourceClient (not served; it needs Google
// Play services, a host program this machine lacks). Metadata is read from the file itself.
package com.google.android.gms.drive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public final class DriveResourceClient {

    DriveResourceClient() {
    }

    public Task<Metadata> getMetadata(DriveResource resource) {
        File file = new File(resource.getDriveId().path);
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException(file.getPath()));
        }
        return Tasks.forResult(new Metadata(file));
    }
}
