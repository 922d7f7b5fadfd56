package com.pelratec.boatwizard.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * One process-wide loader with a single background thread. Bitmaps are held by SoftReference, so
 * the collector may drop them and they are fetched again.
 */
public class ImageDownloader {

    private final static String LOG_TAG = "ImageDownloader";

    private final Map<String, SoftReference<Bitmap>> cache;
    private ImagesQueue imagesQueue = new ImagesQueue();
    private ImagesLoader imageLoaderThread = new ImagesLoader();
    private static ImageDownloader instance;

    private ImageDownloader() {
        // Shared by the loader thread, which writes it, and the UI thread, which reads it.
        cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    }

    public static ImageDownloader getInstance() {
        synchronized (ImageDownloader.class) {
            if(instance == null) {
                instance = new ImageDownloader();
            }
        }

        return instance;
    }

    /**
     * @param url The URL of the image to download.
     * @param imageView The ImageView to use.
     */
    public void displayImage(String url, ImageView imageView, int placeholderId) {
        SoftReference<Bitmap> ref = cache.get(url);
        if(ref != null && ref.get() != null && !ref.enqueue()) {
            imageView.setImageBitmap(ref.get());
        }
        else {
            queueImage(url, imageView, placeholderId);
            try {
                Drawable placeholder = imageView.getContext().getResources().getDrawable(placeholderId);
                imageView.setImageDrawable(placeholder);
            }
            catch (OutOfMemoryError e) {
                Log.e(LOG_TAG, "OutOfMemoryError displaying image: " + url, e);
            }
        }
    }

    /**
     * Queue holds a stack of images needed to be loaded. The queue is emptied beginning with the
     * most recent addition.
     *
     * @param url The URL of the image to download.
     * @param imageView The ImageView to use.
     */
    private void queueImage(String url, ImageView imageView, int placeholderId) {
        // Once an image is pushed to the queue, any existing occurrences of this
        // same imageView in the stack are destroyed
        imagesQueue.Clean(imageView);
        Image image = new Image(url, imageView, placeholderId);

        synchronized (imagesQueue.imagesToLoad) {
            // The stack is last in, first out, so the most recent request loads first. notifyAll
            // wakes the loader if it is waiting.
            imagesQueue.imagesToLoad.push(image);
            imagesQueue.imagesToLoad.notifyAll();
        }

        // A Thread can be started only once. After destroy() ends it, this instance no longer
        // loads queued images.
        if(imageLoaderThread.getState() == Thread.State.NEW) {
            imageLoaderThread.start();
        }
    }

    /**
     * Returns null on any exception or OutOfMemoryError instead of throwing.
     */
    private Bitmap fetchBitmapFromNetwork(String url) {
        Bitmap b = null;
        try {
            URL aURL = new URL(url);
            InputStream is = (InputStream)aURL.getContent();
            b = BitmapFactory.decodeStream(new FlushedInputStream(is));
            is.close();
        }
        catch (Exception ex) {
            Log.w(LOG_TAG, "Exception fetching bitmap: " + url, ex);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "OutOfMemoryError fetching bitmap: " + url, e);
        }
        return b;
    }

    public void destroy() {
        // The interrupt ends wait() with InterruptedException, or is seen by the check after the
        // current image, and the loop stops.
        imageLoaderThread.interrupt();
        cache.clear();
    }

    //--- inner classes

    //Task for the queue
    private class Image {
        public String url;
        public ImageView imageView;
        public int placeholderImageId;

        public Image(String u, ImageView i, int placeholderId) {
            this.url = u;
            this.imageView = i;
            this.placeholderImageId = placeholderId;
        }
    }

    /**
     * Stack of Image objects that are pending download.
     */
    class ImagesQueue {
        private Stack<Image> imagesToLoad = new Stack<Image>();

        /**
         * Removes all instances of this ImageView from the queue.
         *
         * @param view instance of ImageView to remove from the queue.
         */
        public void Clean(ImageView view) {
            synchronized (imagesToLoad) {
                for (Iterator<Image> it = imagesToLoad.iterator(); it.hasNext(); ) {
                    if (it.next().imageView == view) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Thread for downloading images.
     */
    class ImagesLoader extends Thread {
        @Override
        public void run() {
            try {
                while (true) {
                    if (imagesQueue.imagesToLoad.isEmpty()) {
                        synchronized (imagesQueue.imagesToLoad) {
                            // Checked again under the lock, so an image pushed just before is not
                            // missed.
                            if (imagesQueue.imagesToLoad.isEmpty()) {
                                imagesQueue.imagesToLoad.wait();
                            }
                        }
                    } else {
                        Image imageToLoad;
                        synchronized (imagesQueue.imagesToLoad) {
                            imageToLoad = imagesQueue.imagesToLoad.pop();
                        }
                        // The download runs outside the lock, so queueImage is never blocked while
                        // an image is fetched.
                        Bitmap bmp = fetchBitmapFromNetwork(imageToLoad.url);
                        // A failed fetch caches a reference to null. displayImage treats that as a
                        // miss, so the next display tries again.
                        cache.put(imageToLoad.url, new SoftReference<Bitmap>(bmp));
                        Object tag = imageToLoad.imageView.getTag();

                        // Make sure we have the right view - thread safety defender
                        if (tag != null && ((String)tag).equals(imageToLoad.url)) {
                            BitmapDisplayer bd = new BitmapDisplayer(bmp, imageToLoad.imageView, imageToLoad.placeholderImageId);
                            Activity a = (Activity)imageToLoad.imageView.getContext();
                            a.runOnUiThread(bd);
                        }
                    }
                    // interrupted() clears the flag and ends the loop between images.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {}
        }
    }

    // Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;
        int placeholderImageId;

        public BitmapDisplayer(Bitmap b, ImageView i, int placeholderImageId) {
            bitmap = b;
            imageView = i;
            this.placeholderImageId = placeholderImageId;
        }

        @Override
        public void run() {
            // A null bitmap means the fetch failed, so the placeholder is shown again.
            if (bitmap != null) {
                imageView.setImageResource(0);
                imageView.setImageBitmap(bitmap);
            } else {
                try {
                    Drawable placeholder = imageView.getContext().getResources().getDrawable(placeholderImageId);
                    imageView.setImageDrawable(placeholder);
                } catch (OutOfMemoryError e) {
                    Log.e(LOG_TAG, "OutOfMemoryError in BitmapDisplayer", e);
                }
            }
        }
    }
}
