/* Stand-in for net.gotev:uploadservice (see MultipartUploadRequest): what an upload tells its caller. */
package net.gotev.uploadservice;

public interface UploadStatusDelegate {

    void onProgress(UploadInfo uploadInfo);

    void onError(UploadInfo uploadInfo, Exception exception);

    void onCompleted(UploadInfo uploadInfo, ServerResponse serverResponse);

    void onCancelled(UploadInfo uploadInfo);
}
