/* Stand-in for net.gotev:uploadservice (see MultipartUploadRequest): how far an upload has gone. */
package net.gotev.uploadservice;

public class UploadInfo {

    private final int progressPercent;

    UploadInfo(int progressPercent) {
        this.progressPercent = progressPercent;
    }

    public int getProgressPercent() {
        return progressPercent;
    }
}
