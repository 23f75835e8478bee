package com.ldf.lamosel.gallery;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.lamosel.R;
import com.ldf.lamosel.imageloader.ImageLoader;

import java.util.List;

public class FlingAdapter extends BaseAdapter {
    
    /**
     * Holds the wrapper of the row bound most recently; it is set and read only within a single
     * getView call.
     */
    private GalleryWrapper wrapper = null;
    
    private LayoutInflater inflater;
    
    private List<Image> mListImage;

    private Handler mRefreshHandler;
    
    private Context mContext;
    
    private int color = Color.WHITE;
    
    private int colorBg = Color.WHITE;
    
    public FlingAdapter(Context context, List<Image> listImage, Handler refreshHandler, int color, int colorBg){
        mListImage = listImage;
        mRefreshHandler = refreshHandler;
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.color = color;
        this.colorBg = colorBg;
    }
    
    @Override
    public int getCount() {
        return mListImage.size();
    }

    @Override
    public Image getItem(int position) {

        return mListImage.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        
        // Colours are set only when a row is first inflated; a recycled row already carries them,
        // so its wrapper is taken back from the tag.
        if(row == null){
            row = inflater.inflate(R.layout.lamosel_item_gallery, null);
            
            wrapper = new GalleryWrapper(row);
            
            wrapper.getMCopyright().setTextColor(color);
            wrapper.getMCopyright().setBackgroundColor(colorBg);
            
            row.setTag(wrapper);
        } else{
            wrapper = (GalleryWrapper) row.getTag();
        }
        
        ImageLoader.getInstance().load(wrapper.getMImageBackground(), mListImage.get(position).getThumb(), false, false, mContext);
        
        if(!"".equals(mListImage.get(position).getCopyright().trim())){
            wrapper.getMCopyright().setText(mListImage.get(position).getCopyright());
            wrapper.getMCopyright().setVisibility(View.VISIBLE);
        } else{
            wrapper.getMCopyright().setVisibility(View.INVISIBLE);
        }
        
        // Sent on every bind, so the receiver can get several messages while the same position is
        // displayed.
        mRefreshHandler.sendEmptyMessage(0);
        
        return row;
    }

}
