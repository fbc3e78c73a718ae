// Stand-in for afinal (net.tsz.afinal): fetches the bytes of an image for FinalBitmap.
package net.tsz.afinal.bitmap.download;

public interface Downloader {

	/** The image bytes, or null when they cannot be had. */
	byte[] download(String urlString);
}
