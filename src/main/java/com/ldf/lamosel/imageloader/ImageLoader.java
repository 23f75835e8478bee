package com.ldf.lamosel.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class ImageLoader
{

	// *****************************************************************************************************************
	// ******** Private Static Members *********************************************************************************
	// *****************************************************************************************************************

	private static final String TAG = "ImageLoader";
	/**
	 * This lazy singleton is not synchronized, so the first getInstance() call should come from
	 * one thread, the UI thread.
	 */
	private static ImageLoader _instance;
	private Context mContext;

	private String STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ImageLoader";

	// *****************************************************************************************************************
	// ******** Private Members ****************************************************************************************
	// *****************************************************************************************************************

	private SoftReference<Bitmap> _currentBitmap;
	private Group _currentGroup;
	private SoftReference<Bitmap> _missing;

	/*
	 * callback posted to the UI thread AFTER the image is loaded to refresh UIs
	 */

	final Handler threadHandler = new Handler();
	/**
	 * Runs onLoad on the thread whose message queue threadHandler was bound to, which is the
	 * thread that first called getInstance(). Call it from the UI thread so ImageView updates
	 * happen there.
	 */
	final Runnable threadCallback = new Runnable()
	{
		public void run()
		{
			onLoad();
		}
	};

	/*
	 * map each url to a bitmap
	 */
	private HashMap<String, SoftReference<Bitmap>> _urlToBitmap = new HashMap<String, SoftReference<Bitmap>>();
	private Queue<Group> _queue = new LinkedList<Group>();
	private boolean _busy = false;

	// *****************************************************************************************************************
	// ******** Constructor ********************************************************************************************
	// *****************************************************************************************************************

	private ImageLoader()
	{
		// setContext later replaces this root with an app-specific directory under Android/data.
		STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ImageLoader";
	}

	public static ImageLoader getInstance()
	{
		if (_instance == null)
		{
			_instance = new ImageLoader();
		}
		return _instance;
	}

	public void setContext(Context context)
	{
		// the application's context, so that this singleton keeps no activity alive
		mContext = context.getApplicationContext();
		STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + mContext.getPackageName()
				+ "/ImageLoader";
	}

	// *****************************************************************************************************************
	// ******** Public Methods ******************************************************************************************
	// *****************************************************************************************************************

	public void loadMap(Handler refreshHandler, String url)
	{
		/*
		 * check if the url is in the cache, else queue
		 */
		if (_urlToBitmap.get(url) != null && _urlToBitmap.get(url).get() != null)
		{
			// Message 20 means the URL is already in memory, 21 means it was loaded from disk into
			// memory, and 22 (sent from onLoad) means it was downloaded.
			refreshHandler.sendEmptyMessage(20);
		}
		else
		{
			/*
			 * this image is not in the cache yet. check in storage directory, else queue for downloading
			 */

			Bitmap image = getCacheBitmap(url);

			if (image == null)
			{
				queue(refreshHandler, url);
			}
			else
			{
				_urlToBitmap.put(url, new SoftReference<Bitmap>(image));
				refreshHandler.sendEmptyMessage(21);
			}

		}
	}

	public void load(ImageView image, String url)
	{
		load(image, url, false, false, null);
	}

	public void load(ImageView image, String url, boolean cacheMemory, boolean cacheSD)
	{
		load(image, url, cacheMemory, cacheSD, null);
	}

	public void load(ImageView image, String url, boolean cacheMemory, boolean cacheSD, Context context)
	{
		/**
		 * load a bitmap in this ImageView
		 * 
		 * @param image
		 *            ImageView
		 * @param url
		 */

		// A call without a context keeps the one given before, which a queued reflection needs.
		if (context != null) mContext = context.getApplicationContext();
		/*
		 * check if the url is in the cache, else queue
		 */
		if (_urlToBitmap.get(url) != null && _urlToBitmap.get(url).get() != null)
		{
			dropPending(image);
			image.setImageBitmap(_urlToBitmap.get(url).get());
			((BitmapDrawable) image.getDrawable()).setAntiAlias(true);
		}
		else
		{
			/*
			 * this image is not in the cache yet. check in storage directory, else queue for downloading
			 */

			Bitmap bitmap = getCacheBitmap(url);

			if (bitmap == null)
			{
				// The view is cleared so that it does not keep showing an older image while this
				// URL downloads.
				image.setImageBitmap(null);
				queue(image, url, false, cacheMemory, cacheSD);
			}
			else
			{
				_urlToBitmap.put(url, new SoftReference<Bitmap>(bitmap));
				image.setImageBitmap(bitmap);
				((BitmapDrawable) image.getDrawable()).setAntiAlias(true);
			}
			// The fade only runs when the image was not already in memory, and only when a context
			// is given.
			if (context != null)
			{
				Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
				anim.setDuration(1500);
				image.setAnimation(anim);
			}
		}
		if (cacheSD && context != null)
		{
			// With cacheSD, the storage root for every later call switches to
			// <external>/<package>. Files cached under the earlier root are no longer found.
			STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getPackageName();
		}
	}

	public void load(ImageView image, String url, boolean reflection, boolean cacheMemory, boolean cacheSD, Context context)
	{
		/**
		 * load a bitmap in this ImageView
		 * 
		 * @param image
		 *            ImageView
		 * @param url
		 */
		// A call without a context keeps the one given before, which a queued reflection needs.
		if (context != null) mContext = context.getApplicationContext();
		/*
		 * check if the url is in the cache, else queue
		 */
		if (_urlToBitmap.get(url) != null && _urlToBitmap.get(url).get() != null)
		{
			dropPending(image);
			image.setImageBitmap(_urlToBitmap.get(url).get());
			((BitmapDrawable) image.getDrawable()).setAntiAlias(true);
		}
		else
		{
			/*
			 * this image is not in the cache yet. check in storage directory, else queue for downloading
			 */

			Bitmap bitmap = getCacheBitmap(url);

			if (bitmap == null)
			{
				image.setImageBitmap(null);
				queue(image, url, reflection, cacheMemory, cacheSD);
			}
			else
			{
				_urlToBitmap.put(url, new SoftReference<Bitmap>(bitmap));
				image.setImageBitmap(bitmap);
				((BitmapDrawable) image.getDrawable()).setAntiAlias(true);
			}
			if (context != null)
			{
				Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
				anim.setDuration(1500);
				image.setAnimation(anim);
			}
		}
		if (cacheSD && context != null)
		{
			STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getPackageName();
		}
	}

	public Bitmap getCacheBitmap(String url)
	{
		Bitmap image = null;

		try
		{
			URL url2 = new URL(url);
			String path = url.replaceFirst("http://" + url2.getHost(), "").replace(":8887", "");

			if (!("".equals(path)) && !("/".equals(path)))
			{
				// A path without any "/" makes lastIndexOf return -1 and throws here. That
				// exception is not caught in this method.
				String finalDirectory = STORAGE_DIRECTORY + path.substring(0, path.lastIndexOf("/"));
				String finalName = "erreur.file";

				// The strip also applies to STORAGE_DIRECTORY itself. Dots in the package name are
				// removed, so "com.x.y" becomes "comxy". download and cacheImageFile strip the
				// same way, so reads and writes agree.
				finalDirectory = finalDirectory.replaceAll("http://", "").replaceAll("\\.", "").replaceAll("\\&", "").replaceAll("\\?", "").replaceAll("\\=", "");

				try
				{
					// If the last segment has no dot, substring throws and the name stays
					// "erreur.file". Every such URL then shares that one file.
					finalName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")) + ".file";
				}
				catch (IndexOutOfBoundsException e)
				{
					e.printStackTrace();
				}

				File cacheMediaFile = new File(finalDirectory, finalName);

				if (cacheMediaFile.exists())
				{
					image = BitmapFactory.decodeFile(finalDirectory + "/" + finalName);
				}
			}
		}
		catch (MalformedURLException e)
		{
			Log.e(TAG, "MalformedURLException " + e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "OutOfMemoryError getCacheBitmap "+e.getMessage());
			clearQueue();
			clearCache();
		}

		return image;
	}

	public synchronized void download(String url, Boolean again)
	{
		// Downloads when forced by again, or when the image is in neither the memory nor the disk
		// cache. isInCache also fills the memory cache on a disk hit.
		if (again || !isInCache(url))
		{
			InputStream is = null;

			try
			{
				URL url2 = new URL(url);
				String path = url.replaceFirst("http://" + url2.getHost(), "").replace(":8887", "");
				// Unlike getCacheBitmap, a name without a dot is not defaulted. The
				// StringIndexOutOfBoundsException below ends the download without writing a file.
				String finalDirectory = STORAGE_DIRECTORY + path.substring(0, path.lastIndexOf("/"));
				String finalName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")) + ".file";

				finalDirectory = finalDirectory.replaceAll("http://", "").replaceAll("\\.", "").replaceAll("\\&", "").replaceAll("\\?", "").replaceAll("\\=", "");

				createDirectoryIfNeeded(finalDirectory);

				File cacheMediaFile = new File(finalDirectory, finalName);

				is = (InputStream) url2.getContent();
				// The whole response is buffered in memory before decoding.
				byte[] buffer = new byte[8192]; // Adjust if you want
				int bytesRead;
				ByteArrayOutputStream output = new ByteArrayOutputStream();

				while ((bytesRead = is.read(buffer)) != -1)
				{
					output.write(buffer, 0, bytesRead);
				}

				closeStream(is);

				byte[] bitmapData = output.toByteArray();
				Bitmap bm = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);

				// Content that is no image writes no file.
				if (bm != null)
				{
					FileOutputStream fos = new FileOutputStream(cacheMediaFile);
					// The file is always written as PNG, whatever the source format. The ".file"
					// extension hides the format.
					bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
					closeStream(fos);
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (StringIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
			finally
			{
				closeStream(is);
			}
		}
	}

	public void cacheImageFile(String url, Bitmap currentBitmap)
	{
		FileOutputStream out = null;

		if (currentBitmap != null)
		{
			try
			{
				URL url2 = new URL(url);
				String path = url.replaceFirst("http://" + url2.getHost(), "").replace(":8887", "");
				String finalDirectory = STORAGE_DIRECTORY + path.substring(0, path.lastIndexOf("/"));
				String finalName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")) + ".file";

				finalDirectory = finalDirectory.replaceAll("http://", "").replaceAll("\\.", "").replaceAll("\\&", "").replaceAll("\\?", "").replaceAll("\\=", "");

				createDirectoryIfNeeded(finalDirectory);

				File cacheMediaFile = new File(finalDirectory, finalName);

				try
				{
					out = new FileOutputStream(cacheMediaFile);
					currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				catch (FileNotFoundException e)
				{
					Log.e(TAG, "FileNotFoundException :: cacheImageFile :: " + e.getMessage());
				}
			}
			catch (MalformedURLException e)
			{
				Log.e(TAG, "MalformedURLException " + e.getMessage());
			}
			finally
			{
				closeStream(out);
			}
		}
	}

	private void createDirectoryIfNeeded(String directory)
	{
		File root = Environment.getExternalStorageDirectory();
		// The write check only logs. mkdirs is still tried, and any failure shows up later when
		// the file is opened.
		if (!root.canWrite())
		{
			Log.e(this.getClass().getName(), "ERROR : SDCARD IS NOT WRITEABLE");
		}
		File path = new File(directory);
		if (!(path.isDirectory()))
		{
			path.mkdirs();
		}
	}

	public void queue(ImageView image, String url, boolean reflection, boolean cacheMemory, boolean cacheSD)
	{
		/*
		 * queue this loading
		 */
		for (Iterator<Group> i = _queue.iterator(); i.hasNext();)
		{
			// Only one pending request is kept per ImageView. A newer URL for the same view
			// replaces the older queued one, so a recycled view never shows a stale image.
			if (i.next().image == image)
			{
				i.remove();
				break;
			}
		}
		_queue.add(new Group(image, url, null, reflection, cacheMemory, cacheSD));

		/*
		 * start downloading what's in the queue if not already doing so
		 */
		loadNext();
	}

	private void dropPending(ImageView image)
	{
		/*
		 * older requests of this view, queued or downloading, no longer show in it
		 */
		for (Group group : _queue)
		{
			if (group.image == image)
			{
				group.image = null;
			}
		}
		if (_currentGroup != null && _currentGroup.image == image)
		{
			_currentGroup.image = null;
		}
	}

	public void clearQueue()
	{
		/**
		 * clear remaining queued loadings
		 */
		_queue = new LinkedList<Group>();
		// This also drops the Group being downloaded. When onLoad runs, it finds _currentGroup
		// null and just moves on to the next entry.
		_currentBitmap = null;
		_currentGroup = null;
		_missing = null;
	}

	public void clearCache()
	{
		/**
		 * clear the in-memory bitmap cache
		 */
		_urlToBitmap = new HashMap<String, SoftReference<Bitmap>>();
	}

	public void setMissingBitmap(Bitmap bitmap)
	{
		_missing = new SoftReference<Bitmap>(bitmap);
	}

	private void loadNext()
	{
		/**
		 * if not already loading, loads the first in the queue
		 */
		Iterator<Group> i = _queue.iterator();

		// _busy keeps at most one download running. Further Groups wait in _queue until onLoad
		// clears the flag.
		if (!(_busy) && i.hasNext())
		{
			_busy = true;
			_currentGroup = i.next();
			i.remove();

			// Only doLoad runs off the UI thread. The result is handed back through threadHandler,
			// so cache maps and views are touched only by onLoad.
			Thread thread = new Thread()
			{
				public void run()
				{
					doLoad();
					threadHandler.post(threadCallback);
				}
			};
			thread.start();
		}
	}

	private void doLoad()
	{
		URL url;
		InputStream input = null;
		OutputStream output = null;
		int IO_BUFFER_SIZE = 4 * 1024;
		int width = 1;
		int height = 1;

		try
		{
			_currentBitmap = null;
			url = new URL(_currentGroup.url);
			input = new BufferedInputStream(url.openStream(), IO_BUFFER_SIZE);

			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			output = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(input, output);
			output.flush();
			final byte[] data = dataStream.toByteArray();

			if (_currentGroup.reflection)
			{
				Bitmap originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				width = originalBitmap.getWidth();
				height = originalBitmap.getHeight();
				// The bytes are decoded twice, and the copy is scaled from pixels by the density.
				// With a density of 2, a 100x80 image becomes 200x160. convertDipToPixel needs
				// mContext to be non-null.
				Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), convertDipToPixel(width), convertDipToPixel(height), true);
				originalBitmap.recycle();

				_currentBitmap = createReflectionBitmap(bitmap);
			}
			else
			{
				_currentBitmap = new SoftReference<Bitmap>(BitmapFactory.decodeByteArray(data, 0, data.length));
			}
		}
		catch (OutOfMemoryError e)
		{
			// cleared on the UI thread, before onLoad, as the queue and the cache are used there
			threadHandler.post(new Runnable()
			{
				public void run()
				{
					clearQueue();
					clearCache();
				}
			});
			Log.e(TAG, "OutOfMemoryError doLoad "+e.getMessage());
			e.printStackTrace();
		}
		catch (IOException e)
		{
			Log.e(TAG, "IOException " + e.getMessage());
		}
		catch (NullPointerException e)
		{
			Log.e(TAG, "NullPointerExeption " + e.getMessage());
		}
		finally
		{
			closeStream(input);
			closeStream(output);
		}
	}

	private void onLoad()
	{
		if (_currentGroup != null)
		{
			// A soft reference can already be cleared here, in which case get() returns null and
			// the view gets no bitmap.
			if (_currentBitmap != null)
			{
				/*
				 * save the new loaded bitmap
				 */
				if (_currentGroup.cacheMemory)
				{
					// The view is updated even when cacheMemory is false. The bitmap is then just
					// not kept for reuse.
					_urlToBitmap.put(_currentGroup.url, _currentBitmap);
				}

				/*
				 * save the bitmap in a file
				 */
				if (_currentGroup.cacheSD)
				{
					cacheImageFile(_currentGroup.url, _currentBitmap.get());
				}

				if (_currentGroup.image != null)
				{
					/*
					 * set the loaded bitmap to the ImageView
					 */
					_currentGroup.image.setImageBitmap(_currentBitmap.get());
					((BitmapDrawable) _currentGroup.image.getDrawable()).setAntiAlias(true);
				}
				if (_currentGroup.refresher != null)
				{
					_currentGroup.refresher.sendEmptyMessage(22);
				}
			}
			else if (_missing != null)
			{
				/*
				 * if the new bitmap is null, set the ImageView to the default Image
				 */
				if (_currentGroup.image != null)
				{
					_currentGroup.image.setImageBitmap(_missing.get());
					((BitmapDrawable) _currentGroup.image.getDrawable()).setAntiAlias(true);
				}
			}
		}
		// The flag must be reset before loadNext(), or the queue would stall after the first
		// image.
		_busy = false;
		_currentBitmap = null;
		_currentGroup = null;

		/*
		 * continue loading the remaining
		 */
		loadNext();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[4 * 1024];
		int read;
		while ((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}

	private static void closeStream(Closeable stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				Log.e(TAG, "IOException " + e.getMessage());
			}
		}
	}

	public Bitmap loadReflectionBitmap(Resources res, int resid, boolean cacheMemory, boolean cacheSD)
	{
		Bitmap bitmap;
		String url = "http://local/" + resid + ".file";

		if (_urlToBitmap.get(url) != null && _urlToBitmap.get(url).get() != null)
		{
			bitmap = _urlToBitmap.get(url).get();
		}
		else
		{
			bitmap = getCacheBitmap(url);

			if (bitmap == null)
			{
				try{
					SoftReference<Bitmap> bitmapReflect = createReflectionBitmap(BitmapFactory.decodeResource(res, resid));

					if (cacheSD)
					{
						cacheImageFile(url, bitmapReflect.get());
					}

					if (cacheMemory)
					{
						_urlToBitmap.put(url, bitmapReflect);
					}
					else
					{
						// not kept in memory, so hand back the freshly built bitmap
						return bitmapReflect.get();
					}
				} catch (OutOfMemoryError e) {
					Log.e(TAG, "OutOfMemoryError loadReflectionBitmap "+e.getMessage());
					boolean freed = !_urlToBitmap.isEmpty();
					clearQueue();
					clearCache();
					// After clearing caches and the queue, the whole load is retried once: with
					// nothing left to free, no bitmap is returned.
					return freed ? loadReflectionBitmap(res, resid, cacheMemory, cacheSD) : null;
				}
			}
			else
			{
				_urlToBitmap.put(url, new SoftReference<Bitmap>(bitmap));
			}

			// The bitmap is read back through the soft reference that was just stored.
			bitmap = _urlToBitmap.get(url).get();
		}
		return bitmap;
	}

	/*
	 * create the bitmap from a given bitmap as the base
	 */
	public SoftReference<Bitmap> createReflectionBitmap(Bitmap bitmap) throws OutOfMemoryError
	{
		final int reflectGap = 0;
		SoftReference<Bitmap> reflectionImage;
		SoftReference<Bitmap> bitmapWithReflection;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);

		// The reflection is the bottom eighth of the image, flipped vertically. For a 200x160
		// bitmap, the strip is 20 px high and the result is 200x180.
		reflectionImage = new SoftReference<Bitmap>(Bitmap.createBitmap(bitmap, 0, height - height / 8, width, height / 8, matrix, false));
		bitmapWithReflection = new SoftReference<Bitmap>(Bitmap.createBitmap(width, (height + height / 8), Bitmap.Config.ARGB_8888));

		Canvas canvas = new Canvas(bitmapWithReflection.get());
		canvas.drawBitmap(bitmap, 0, 0, null);
		Paint defaultPaint = new Paint();
		// reflectGap is 0, so this rectangle has no height and draws nothing.
		canvas.drawRect(0, height, width, height + reflectGap, defaultPaint);

		canvas.drawBitmap(reflectionImage.get(), 0, height + reflectGap, null);

		Paint paint = new Paint();
		// With DST_IN, the gradient's alpha masks the reflection. It fades from alpha 0x70 at the
		// bottom of the original to fully transparent at the bottom edge.
		LinearGradient shader = new LinearGradient(0, bitmap.getHeight(), 0, bitmapWithReflection.get().getHeight() + reflectGap, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		// Set the Transfer mode to be porter duff and destination in
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// Draw a rectangle using the paint with our linear gradient
		canvas.drawRect(0, height, width, bitmapWithReflection.get().getHeight() + reflectGap, paint);

		return bitmapWithReflection;
	}

	/*
	 * Not all time-consuming operations should be in background; to clarify further, the threads should not access the UI Thread ("main thread"). Here comes the
	 * Handler class. Now when you instanciate the Handler it is bound to the Thread / Message Queue of the thread that is creating it; from that point on, it will
	 * deliver messages and runnables to that message queue and execute them as they come out of the message queue.
	 */

	/**
	 * This code snippet gets a height in a density independent format and adjuts it according to the user's current density to generate a properly sized bitmap.
	 * 
	 * @param dip
	 * @return
	 */
	private int convertDipToPixel(float dip)
	{
		// The + 0.5f rounds to the nearest pixel. At a density of 1.5, 101 dip becomes 151.5 +
		// 0.5, which is 152 px.
		return (int) (dip * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	public boolean isInCache(String url)
	{
		boolean isInCache = false;

		if (_urlToBitmap.get(url) != null && _urlToBitmap.get(url).get() != null)
		{
			isInCache = true;
		}
		else
		{
			Bitmap image = getCacheBitmap(url);
			if (image != null)
			{
				_urlToBitmap.put(url, new SoftReference<Bitmap>(image));
				isInCache = true;
			}
		}
		return isInCache;
	}

	public void queue(Handler refreshHandler, String url)
	{
		/*
		 * queue this loading
		 */
		for (Iterator<Group> i = _queue.iterator(); i.hasNext();)
		{
			// Matching here uses ==, so only an identical String instance replaces a queued entry.
			// An equal but distinct string is queued twice.
			if (i.next().url == url)
			{
				i.remove();
				break;
			}
		}
		// Handler requests always set cacheMemory to true, because the refresher only gets message
		// 22. The receiver has to read the bitmap back from _urlToBitmap.
		_queue.add(new Group(null, url, refreshHandler, false, true, false));

		/*
		 * start downloading what's in the queue if not already doing so
		 */
		loadNext();
	}

	// *****************************************************************************************************************
	// ******** Private Classes ****************************************************************************************
	// *****************************************************************************************************************

	private class Group
	{
		public ImageView image;
		public String url;
		public boolean reflection;
		public boolean cacheMemory;
		public boolean cacheSD;
		public Handler refresher;

		public Group(ImageView ima, String u, Handler handler, boolean ref, boolean mem, boolean sd)
		{
			image = ima;
			url = u;
			reflection = ref;
			refresher = handler;
			cacheMemory = mem;
			cacheSD = sd;
		}
	}
}
