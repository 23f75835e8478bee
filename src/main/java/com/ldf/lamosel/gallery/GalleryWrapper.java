package com.ldf.lamosel.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.lamosel.R;

public class GalleryWrapper {

    private ImageView mImageBackground;
    
    private TextView mCopyright;
    
    private View mBaseView;
    
    private ImageView mImageSrc;

    public GalleryWrapper(View base){
        mBaseView = base;
    }
    
    public ImageView getMImageBackground(){
        // The first call searches the row's view tree; later calls return the cached reference.
        if(mImageBackground == null){
            mImageBackground = (ImageView) mBaseView.findViewById(R.id.ImageViewBackground);
        }
        
        return mImageBackground;
    }

    public TextView getMCopyright(){
        if(mCopyright == null){
            mCopyright = (TextView) mBaseView.findViewById(R.id.copyright);
        }
        
        return mCopyright;
    }
    
    public ImageView getMImageSrc(){
        if(mImageSrc == null){
            mImageSrc = (ImageView) mBaseView.findViewById(R.id.ImageViewSrc);
        }
        
        return mImageSrc;
    }
}
