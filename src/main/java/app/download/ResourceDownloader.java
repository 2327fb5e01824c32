/*
 * Contract for a downloader that handles one request per call and can be stopped.
 */
package app.download;

public interface ResourceDownloader 
{
    public long download(DownloadRequest downloadRequest) throws Exception;
    public void stop();
}
