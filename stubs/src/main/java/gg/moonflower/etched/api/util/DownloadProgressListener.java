// Stand-in for Etched's DownloadProgressListener: told how an online track's download goes (nothing is downloaded here).
package gg.moonflower.etched.api.util;

public interface DownloadProgressListener {
}
