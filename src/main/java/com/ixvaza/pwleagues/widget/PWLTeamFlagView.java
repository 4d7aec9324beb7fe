/*
 * Shows a team flag image, loaded either from the app's bundled assets or by fetching image bytes
 * over a URL connection into the cache directory. setTeamFlag builds an asset path from the
 * competition, the size folder chosen by iSize and the flag name, then decodes it into this view.
 * download is static and works without a view. It reads the whole response into memory, writes it
 * to a cache file named after the flag, and decodes that file into a Bitmap.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.ixvaza.pwleagues.service.utils.PWLUrlHelper;
import com.ixvaza.spainleague.R;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class PWLTeamFlagView extends ImageView {
    private static final String TAG = PWLTeamFlagView.class.getCanonicalName();
    /**
     * LARGE and SMALL are indexes into pathSize, which names the asset folder for each size.
     */
    public static final int LARGE = 0;
    public static final int SMALL = 1;
    private int iSize = LARGE;
    private static final String[] pathSize = { "large", "small" };

    public PWLTeamFlagView(Context context) {
        super(context);
        setup(context, null);
    }

    public PWLTeamFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public PWLTeamFlagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PWLTeamFlag);
            // Defaults to LARGE when flagSize is not set. Views created in code without attributes
            // also keep LARGE.
            iSize = a.getInteger(R.styleable.PWLTeamFlag_flagSize, LARGE);
            a.recycle();
        }
    }

    /**
     * Opens competition/size/flag.png with the flag name lowercased; for example, flag RMA in
     * competition liga at LARGE opens liga/large/rma.png. A missing asset is logged and the
     * current image stays in place. flag must not be null.
     */
    public void setTeamFlag(String flag, String competition) {
        try {
            InputStream ims = getContext().getResources().getAssets()
                    .open(competition + "/" + pathSize[iSize] + "/" + flag.toLowerCase() + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            ims.close();
            setImageBitmap(bitmap);
        } catch (IOException e) {
            Log.e(TAG, "setTeamFlag Error, flag source not found: " + flag + " path "
                    + pathSize[iSize]);
        }
    }

    /**
     * Returns null when teamFlag is null or when any step fails, since every exception is caught
     * and logged.
     */
    public static Bitmap download(Context context, String teamFlag) {

        InputStream in = null;

        Bitmap bm = null;

        URL url;
        URLConnection uc;

        if (teamFlag == null) {
            return null;
        }

        try {
            new PWLUrlHelper(context);
            url = new URL("");

            uc = url.openConnection();

            String contentType = uc.getContentType();
            int contentLength = uc.getContentLength();

            // The response must report an image content type and a known length, because the
            // buffer below is sized from that length.
            if (contentType.startsWith("image/") == false || contentLength == -1) {
                throw new IOException("This is not a image file. " + url.toString());
            }

            InputStream raw = uc.getInputStream();
            in = new BufferedInputStream(raw);

            int bytesRead = 0;
            int offset = 0;

            byte[] data = new byte[contentLength];

            // read may return fewer bytes than asked for, so the loop keeps advancing the offset
            // until the buffer is full or the stream ends.
            while (offset < contentLength) {
                bytesRead = in.read(data, offset, data.length - offset);
                if (bytesRead == -1) {
                    break;
                }

                offset += bytesRead;
            }

            in.close();

            // A stream that ends early leaves offset short of the length, and the download is
            // treated as failed.
            if (offset != contentLength) {
                throw new IOException("Only read " + offset + " bytes; Expected " + contentLength
                        + " bytes");
            }

            String path = getFlagAbsolutePath(context, teamFlag);

            FileOutputStream os = new FileOutputStream(path);
            os.write(data);
            os.flush();
            os.close();

            try {
                bm = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
                Log.e(TAG, "error decodig flag");
            }

        } catch (Exception e) {
            Log.e(TAG, "Error saving the flag");
            e.printStackTrace();
        }

        return bm;
    }

    /**
     * Joins the cache directory and the flag name with exactly one slash between them.
     */
    private static String getFlagAbsolutePath(Context context, String teamFlag) {

        String path = context.getCacheDir().toString();
        return path + (path.endsWith("/") ? "" : "/") + teamFlag;
    }

    /**
     * Only LARGE or SMALL may be passed, since the value indexes pathSize. It affects later
     * setTeamFlag calls, not the image already shown.
     */
    public void setFlagSize(int size) {
        iSize = size;
    }

    public int getFlagSize() {
        return iSize;
    }
}
