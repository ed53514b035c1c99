/*
 * Feeds a grid one fixed 200-pixel square ImageView per photo path, decoding a fresh thumbnail
 * through Utils.getThumb every time a cell is bound. It holds the caller's list itself rather than
 * a copy, so the count and items follow that list as it stands.
 */
package in.co.belrato.rnotes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import in.co.belrato.bll.Global;
import in.co.belrato.bll.Utils;

import java.util.List;

/**
 * The photo grid over the caller's own list: a thumbnail per photo, a bare file name being taken
 * under Global.PICTURE_FOLDER.
 */
public class ImageAdapter extends BaseAdapter {
    private static final int THUMB_SIZE = 200;
    private Context context;
    private List<String> photoPaths;

    public ImageAdapter(Context context, List<String> photoPaths) {
        this.context = context;
        this.photoPaths = photoPaths;
    }

    @Override
    public int getCount() {
        return photoPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return photoPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        image.setLayoutParams(new GridView.LayoutParams(THUMB_SIZE, THUMB_SIZE));
        String path = photoPaths.get(position);
        // A path with no slash is a bare name, e.g. "p1.jpg" becomes PICTURE_FOLDER/p1.jpg; a path
        // with a slash is used as given.
        if (path.indexOf("/") < 0) {
            path = Global.PICTURE_FOLDER + "/" + path;
        }
        // getThumb gives null for a file it can't decode, which leaves the cell blank.
        image.setImageBitmap(Utils.getThumb(path, THUMB_SIZE, THUMB_SIZE));
        return image;
    }
}
